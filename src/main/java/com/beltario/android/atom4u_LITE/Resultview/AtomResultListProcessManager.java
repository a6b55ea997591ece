/*
 * Abstract layout that converts a list of PathString items on a worker thread and reports progress
 * to subclasses through the abstract notify hooks. Call setData first, then startOptimization.
 * Images go through AtomUtils into a byte buffer that is then written to a file, and movies go
 * through an EncodeVideo transcoder. Every event is sent as a Message to mProcessingHandler, which
 * dispatches it on the thread that built the view. During a movie, a START_AT message starts a
 * self-repeating 100 ms poll of getEncodeProgress that FINISH_AT removes. stopOptimization sets a
 * flag that is checked after each item and cancels any running transcode.
 */
package com.beltario.android.atom4u_LITE.Resultview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorrovia.utils.AtomUtils;
import com.beltario.android.atom4u.app.Atom4uExplorerFragment;
import com.beltario.android.atom4u_LITE.R;
import com.beltario.android.atom4u_LITE.config.GlobalValue;
import com.beltario.android.atom4u_LITE.struct.PathString;
import com.beltario.device.BeltarioMediaScannerManager;
import com.obrovio.atom264m.EncodeVideo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public abstract class AtomResultListProcessManager extends RelativeLayout
{
	protected abstract void notifyProcessStart(int totalItemCount);
	protected abstract void notifyProcessProgress(int position, int totalItemCount);
	protected abstract void notifyProcessFinish(int code);
	protected abstract void notifyProcessCancelDone();

	protected abstract void notifyProcessStartAt(int position,int totalItemCount);
	protected abstract void notifyProcessProgressAt(int position, int totalItemCount);
	protected abstract void notifyProcessProgressAt(int ItemIdx);
	
	// encode mangement 
	private volatile EncodeVideo mEncodeVideo; 

	private Runnable mConvertTask = new Runnable()
	{
		@Override
		public void run()
		{
			// Size is read once, so the list must not change length while the run is going.
			final int itemsize = mProcessList.size();
			mProcessingHandler.sendMessage(message(MESSAGE_CONVERT_STARTED, itemsize, 0));
			
			// Totals count only successful items and are reset at the start of each run.
			size_atom_total = 0;
			size_orig_total = 0;
			
			for(int i=0; i<itemsize; i++)
			{
				long atomsize = 0;
				PathString curPS = mProcessList.get(i);
				
				curpath = curPS.getAbsolutePath();
				String dstpath = getAtomDstName(curpath);
				mProcessList.get(i).setAtomPath(dstpath);
				
				// image encoding type setting
				if ( mProcessList.get(i).getDataType() == GlobalValue.BELTARIO_DATATYPE_IMAGE )
				{
					try
					{
						// Output buffer is sized to the source file's length, and the conversion
						// writes into it.
						byte[] out = new byte[(int)curPS.getFileSize()];

						AtomUtils.AtomOptions ao = new AtomUtils.AtomOptions();
						ao.profile = AtomUtils.MAIN_PROFILE;
						ao.copyEXIF = 1;
						
						// image resize setting
						if (mSaveType == 2)
						{
							BitmapFactory.decodeFile(curpath);

							int numWidth = Atom4uExplorerFragment.getWidthValue();
							int numHeight = Atom4uExplorerFragment.getHeightValue();
							ao.width = numWidth;
							ao.height = numHeight;
						}	
						
						// The return value is used as the number of valid bytes in out; zero or
						// less is treated as failure.
						atomsize = AtomUtils.convertJpegToAtomJPEG(curpath, out, ao);
						// a failed conversion leaves the destination, perhaps the original, untouched
						if (atomsize <= 0)
							throw new IOException("AtomJPEG conversion failed: " + atomsize);
						
						final File dstFile = new File(dstpath);
						// append false truncates the file; in save type 1 dstpath is the source
						// path, so the original is replaced.
						FileOutputStream fos = new FileOutputStream(dstFile,false);
						try
						{
							fos.write(out, 0, (int)atomsize);
							fos.flush();
						}
						finally
						{
							fos.close();
						}
					}
					catch(Exception e)
					{
						// Any exception, including a null destination path, marks the item failed
						// with -1.
						atomsize = -1;
					}
				}
				// video encoding type setting
				else if (mProcessList.get(i).getDataType() == GlobalValue.BELTARIO_DATATYPE_MOVIE)
				{
					// notify start video encoding progress
					mProcessingHandler.sendMessage(message(MESSAGE_CONVERT_START_AT, i, 1));
					
					// Returns null when no transcoder fits the file, which is handled as a failure
					// below.
					mEncodeVideo = EncodeVideo.GetTrancoder(mContext, curpath);

					try
					{
						// no transcoder available for this file
						if (mEncodeVideo == null) 
						{
							throw new IOException("no transcoder for " + curpath);
						}
						
						mEncodeVideo.setDstPath(dstpath);
						mEncodeVideo.setDeviceWxH(ScreenWidth, ScreenHeight);
						
						int result = mEncodeVideo.TranscodeVideo();
						if ( result < 0) 
						{
							// Posted to the main looper because a Toast cannot be shown from this
							// worker thread.
							Handler handler = new Handler(Looper.getMainLooper());
							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									Toast.makeText(mContext, getResources().getString(R.string.video_not_resolution), Toast.LENGTH_SHORT).show();
								}
							});
						}
						// On success the size comes from the transcoder's mDstFileSize.
						atomsize = result < 0 ? -1 : mEncodeVideo.mDstFileSize;
					} 
					catch (Exception e)
					{
						e.printStackTrace();
						atomsize = -1;
					}
					
					// Cleared so that later progress polls return -1 and a cancel finds no
					// transcoder.
					mEncodeVideo = null;
					
					// notify stop video encoding progress
					mProcessingHandler.sendMessage(message(MESSAGE_CONVERT_FINISH_AT, i, 0));
				}
				// a failed item is neither marked converted nor counted
				if (atomsize >= 0)
				{
					mProcessList.get(i).atomFileSize = atomsize;
					size_atom_total += atomsize;
					size_orig_total += mProcessList.get(i).origFileSize;
					//update mediastore
					BeltarioMediaScannerManager.updateMediaScanner(mContext, dstpath, mProcessList.get(i).getDataType());

					// arg1 is the item index and arg2 is the fixed value 100.
					mProcessingHandler.sendMessage(message(MESSAGE_CONVERT_PROGRESS, i, 100));
				}
				// Cancel is honoured only between items; the flag is cleared so the next run
				// starts fresh, and FINISHED is not sent.
				if(bIsCancelConvert)
				{
					bIsCancelConvert = false;
					mProcessingHandler.sendMessage(message(MESSAGE_CONVERT_CANCEL, 0, 0));
					return;
				}
			}
			// arg1 carries the item count, which reaches notifyProcessFinish as its code.
			mProcessingHandler.sendMessage(message(MESSAGE_CONVERT_FINISHED, itemsize, 0));
		}
	};
	protected Thread mProcessThread = null;
	protected List<PathString> mProcessList = null;
	protected int mSaveType = 0;
	protected Context mContext = null;
	private boolean bIsCancelConvert = false;
	/**
	 * Built with a callback and no looper, so it delivers on the looper of the thread that
	 * constructs this view.
	 */
	protected Handler mProcessingHandler = new Handler(new ProcessHandler());

	private final int MESSAGE_CONVERT_STARTED = 0;
	private final int MESSAGE_CONVERT_PROGRESS = 1;
	private final int MESSAGE_CONVERT_FINISHED = 2;
	/**
	 * Message codes must stay distinct, since ProcessHandler switches on them.
	 */
	private final int MESSAGE_CONVERT_CANCEL = 18;
	
	private final int MESSAGE_CONVERT_START_AT = 3;
	private final int MESSAGE_CONVERT_PROGRESS_AT = 4;
    private final int MESSAGE_CONVERT_FINISH_AT = 5;

    protected long size_atom_total = 0;
    protected long size_orig_total = 0;

    private String curpath = null;
    /**
     * Set only by the two-argument constructor; the other constructors leave them at 0, and they
     * are passed to the transcoder.
     */
    private int ScreenWidth = 0;
    private int ScreenHeight = 0;

	public AtomResultListProcessManager(Context context)
	{
		super(context);
		setVariables(context);
	}

	public AtomResultListProcessManager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setVariables(context);

		@SuppressWarnings("deprecation")
		DisplayMetrics dm = new DisplayMetrics();
		dm = mContext.getResources().getDisplayMetrics();	
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay(); 
		
		// From API 16 display metrics are used; older versions call getRawWidth and getRawHeight
		// by reflection, and any failure leaves 0.
		if(Build.VERSION.SDK_INT  >= 16)
		{		
			ScreenWidth = dm.widthPixels;
			ScreenHeight = dm.heightPixels;
		}
		else
		{
			try 
			{
				Method getRawH = Display.class.getMethod("getRawHeight");
				Method getRawW = Display.class.getMethod("getRawWidth");
				ScreenWidth = (Integer)getRawW.invoke(display);
				ScreenHeight = (Integer)getRawH.invoke(display);
			} 
			catch (NoSuchMethodException e) 
			{
				e.printStackTrace();
			} 
			catch (IllegalAccessException e) 
			{
				e.printStackTrace();
			} 
			catch (IllegalArgumentException e) 
			{
				e.printStackTrace();
			} 
			catch (InvocationTargetException e) 
			{
				e.printStackTrace();
			}
		}		
	}

	public AtomResultListProcessManager(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		setVariables(context);
	}

	/**
	 * Stores the caller's list itself. saveType 0 writes to the Atom4u folder under the same name,
	 * 1 overwrites the source and 2 writes a resized "_resize.jpg" copy.
	 */
	public int setData(List<PathString> plist, int saveType)
	{
		mProcessList = plist;
		mSaveType = saveType;
		return 0;
	}

	public int getDataSize()
	{
		return mProcessList.size();
	}

	public void startOptimization()
	{
		// Without data this only logs and starts nothing.
		if(mProcessList == null)
		{
			Log.e("BELTARIO", "processList is null");
		}
		else
		{
			startProcess();
		}
	}

	protected void startProcess()
	{
		if(mProcessThread!=null && !mProcessThread.isInterrupted())
		{
			//destroy current thread
			if(!mProcessThread.isInterrupted())
			{
				mProcessThread.interrupt();
				mProcessThread = null;
				// A fresh Thread is created because a Thread object can be started only once.
				mProcessThread = new Thread(mConvertTask);
			}
		}
		else
		{
			mProcessThread = new Thread(mConvertTask);
		}
		mProcessThread.start();
	}
	
	@SuppressLint("SdCardPath")
	private String getAtomDstName(String srcpath)
	{
		String ret = null;
		String path = null;
		
		final File src = new File(srcpath);
		String srcname = src.getName();

		// normal saving image file setting
		if(mSaveType==0)
		{
			path = Environment.getExternalStorageDirectory()+"/Atom4u/";
			final File atom4uDir = new File(path);
			if(!atom4uDir.exists())
			{
				if(!atom4uDir.mkdirs())
				{
					Log.e("AtomJPEG","Atom4u folder make fail");
				}
				else
					ret = path+srcname;
			}
			else
				ret = path+srcname;
		}
		// overwrite the source file
		else if(mSaveType == 1)
		{
			ret = srcpath;
		}
		// image resize saving image file setting
		else if(mSaveType == 2)
		{
			path = Environment.getExternalStorageDirectory()+"/Atom4u/";
			
			int FileIdx = srcname.lastIndexOf(".");
			String rename = null;
			rename = FileIdx < 0 ? srcname : srcname.substring(0, FileIdx);
			rename += "_resize.jpg";

			final File atom4uResizeDir = new File(path);
			if(!atom4uResizeDir.exists())
			{
				if(atom4uResizeDir.mkdirs())
					ret = path+rename;
			}
			else
				ret = path+rename;
		}

		return ret;
	}

	/**
	 * Only raises the flag and cancels a running transcode; the worker sends CANCEL when it next
	 * checks. Always returns true.
	 */
	protected boolean stopOptimization()
	{
		if(mProcessThread!=null && !mProcessThread.isInterrupted())
		{
			bIsCancelConvert = true;
			
			// video transcoding cancel
			EncodeVideo encodeVideo = mEncodeVideo;
			if (encodeVideo != null)
				encodeVideo.CancelTranscode();
		}
		return true;
	}
	
	protected class ProcessHandler implements Handler.Callback
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case MESSAGE_CONVERT_STARTED:
				{
					notifyProcessStart(msg.arg1);
				} break;
				case MESSAGE_CONVERT_PROGRESS:
				{
					notifyProcessProgress(msg.arg1, msg.arg2);
				} break;
				case MESSAGE_CONVERT_FINISHED:
				{
					notifyProcessFinish(msg.arg1);
				} break;
				case MESSAGE_CONVERT_CANCEL:
				{
					notifyProcessCancelDone();
				} break;
				case MESSAGE_CONVERT_START_AT:
				{
					notifyProcessStartAt(msg.arg1,msg.arg2);
					// The first poll runs 100 ms later, and each poll re-posts itself until
					// FINISH_AT arrives.
					mProcessingHandler.sendMessageDelayed(message(MESSAGE_CONVERT_PROGRESS_AT,msg.arg1,0),100);
				} break;
				case MESSAGE_CONVERT_PROGRESS_AT:
				{
					notifyProcessProgressAt(msg.arg1, getEncodeProgress());
					mProcessingHandler.sendMessageDelayed(message(MESSAGE_CONVERT_PROGRESS_AT,msg.arg1,0),100);
				}break;
				case MESSAGE_CONVERT_FINISH_AT:
				{
					// Removes the pending poll to end the loop, then reports the finished item
					// index.
					mProcessingHandler.removeMessages(MESSAGE_CONVERT_PROGRESS_AT);
					notifyProcessProgressAt(msg.arg1);
				}
			}
			return true;
		}
	}

	private Message message(int what, int arg1, int arg2)
	{
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		return msg;
	}

	public int getEncodeProgress()
	{
		// Returns -1 when no transcode is running.
		EncodeVideo encodeVideo = mEncodeVideo;
		if(encodeVideo != null)
			return encodeVideo.GetCurrentProgress();
		else 
			return -1;
	}

	protected void setVariables(Context context)
	{
		mContext = context;
	}
}
