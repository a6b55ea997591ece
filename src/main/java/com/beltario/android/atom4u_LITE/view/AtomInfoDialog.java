/*
 * Shows a dialog that compares Atom output files with their source JPEGs. One stick graph shows
 * the totals from DialogData and another shows the item at the current position, alongside
 * prev/next buttons, a name and "n / total" label, and a preview thumbnail. Tapping the preview
 * switches the current graph between size and time. In time mode, reportCurrentItem sends both
 * paths to a background ConvertThread, which decodes the JPEG, recompresses it at the quality
 * AtomUtils reads from the Atom file, and times the work. The thread posts the elapsed
 * milliseconds and the resolution back to the UI handler, which redraws with mJpegTimeMeasured set
 * so the redraw does not start another measurement.
 */
package com.beltario.android.atom4u_LITE.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrovia.utils.AtomUtils;
import com.beltario.android.atom4u_LITE.R;
import com.beltario.android.atom4u_LITE.data.ReportData;
import com.beltario.android.atom4u_LITE.utils.DialogData;
import com.beltario.android.atom4u_LITE.utils.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

public class AtomInfoDialog extends Dialog implements View.OnClickListener{
	/**
	 * Index into DialogData's parallel lists of Atom paths, JPEG paths and times; the buttons keep
	 * it between 0 and the image count minus 1.
	 */
	private int mCurrentCount;
	private DialogData mData;

	/**
	 * Sizes are in KB (file length / 1024); times are in milliseconds, as taken from DialogData or
	 * from the measurement.
	 */
	private long currJpegsize;
	private long currAtomsize;
	private long currJpegtime;
	private long currAtomtime;
	private Context mContext;
	/**
	 * Resolution suffix such as " (4000X3000)" from the last measurement; it is appended to the
	 * file name label.
	 */
	private String mCurrResolution;

	private ConvertThread convertThread;
	/**
	 * These two values serve both as the display mode and as message codes for handler: 0 shows
	 * the progress bar, 1 delivers a measured time.
	 */
	private final int SHOW_SIZE = 0;
	private final int SHOW_TIME = 1;
	private int mode = SHOW_SIZE;
	/** Set while the graph is redrawn with a measured JPEG time, which is then not measured again. */
	private boolean mJpegTimeMeasured = false;

	public ProgressBar progressBar;

	private ImageButton btnClose;
	private ImageButton dlgPrev;
	private ImageButton dlgNext;
	private StickGraphView mSizeTotalStickGraph;
	private StickGraphView mSizeCurrStickGraph;
	private TextView dlgAtomResultCount;
	private TextView dlgAtomResultNameText;
	private TextView dlgCurType;

	private ImageView mPreview;
	private int mPreviewSize;
	private Bitmap mPreviewBm;

	public AtomInfoDialog(Context context, DialogData data) {
		super(context);
		mContext = context;
		//타이틀 없애기
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.atom_info_dialog);
		mData = data;
		mCurrentCount = mData.getdCurPosition();

		btnClose = (ImageButton)findViewById(R.id.dlg_btn_close);
		dlgPrev = (ImageButton)findViewById(R.id.atom_dlg_previous);
		dlgNext = (ImageButton)findViewById(R.id.atom_dlg_next);
		btnClose.setOnClickListener(this);
		dlgPrev.setOnClickListener(this);
		dlgNext.setOnClickListener(this);

		mSizeTotalStickGraph = (StickGraphView) findViewById(R.id.dlg_graph_size_total);
		mSizeCurrStickGraph = (StickGraphView) findViewById(R.id.dlg_graph_size_curr);
		dlgAtomResultCount = (TextView)findViewById(R.id.dlg_atom_result_detail_imgcnt);
		dlgAtomResultNameText = (TextView)findViewById(R.id.dlg_atom_result_detail_nametext);
		dlgCurType = (TextView)findViewById(R.id.dlg_cur_type);

		progressBar = (ProgressBar)findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.INVISIBLE);

		mPreview = (ImageView)findViewById(R.id.report_preview);
		mPreview.setOnClickListener(this);
		// Thumbnail edge in pixels, read from a dimension resource and passed to
		// ImageUtils.resizeImage.
		mPreviewSize = context.getResources().getDimensionPixelSize(R.dimen.atom_report_preview_thumbnail_size);

		initTotalCircleView();
		initCurrCircleView();
		initTextView();
		updateNaviBtn();

		//converting thread 생성
		convertThread = new ConvertThread(handler);
		// A daemon thread does not keep the process alive on its own.
		convertThread.setDaemon(true);	
		convertThread.start();

		try {
			// startLoading dereferences mBackHandler, which exists only after run() has started on
			// the new thread; this pause gives run() time to create it.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	public void startLoading(Context context,String curatompath, String curjpegpath) {
		// A message with code 0 makes the UI handler show the progress bar while the measurement
		// runs.
		this.handler.sendEmptyMessage(SHOW_SIZE);
		Message msg = handler.obtainMessage();
		ArrayList<String> arr = new ArrayList<String>();
		arr.add(curatompath);
		arr.add(curjpegpath);
		msg.obj = arr;
		// The background handler ignores the message code and reads obj as a list with the Atom
		// path first and the JPEG path second.
		convertThread.mBackHandler.sendMessage(msg);
	}

	public void endLoading() {

	}

	//set up the total size graph
	public void initTotalCircleView() {

		ArrayList<ReportData> reportData = new ArrayList<ReportData>();
		ReportData jpegData = new ReportData();
		ReportData atomData = new ReportData();
		ReportData savedData = new ReportData();

		//input jpeg data, consist of name, color, size
		jpegData.title = "JPEG Size";
		jpegData.color = 0xFFCC3D3D; // red
		jpegData.value = (int)mData.getdOrgFileSizeSum();
		// The JPEG bar is fixed at 100% and the Atom bar is scaled against it.
		jpegData.ratio = 100;
		jpegData.measure = "KB";

		//input atom data, consist of name, color, size
		atomData.title = "ATOM Size";
		atomData.color = 0xFF008299; // teal
		atomData.value = (int)mData.getdAtomFileSizeSum();
		// For example, 300 / 1200 * 100 = 25.0; in double arithmetic a zero JPEG sum gives NaN or
		// Infinity instead of throwing.
		atomData.ratio = ((double)mData.getdAtomFileSizeSum()/mData.getdOrgFileSizeSum())*100.0;
		atomData.measure = "KB";

		//input saved data, consist of name, size
		savedData.title = "Saved";
		savedData.color = 0xFF00008B;
		// Negative when the Atom total is larger than the JPEG total.
		savedData.value = (int)(mData.getdOrgFileSizeSum()-mData.getdAtomFileSizeSum());
		savedData.measure = "KB";
		savedData.textOnly = true;

		reportData.add(jpegData);
		reportData.add(atomData);
		reportData.add(savedData);

		mSizeTotalStickGraph.setData(reportData);
	}
	
	//update the current item graph
	public void initCurrCircleView() {
		// Must run first: it refreshes the curr* size and time fields read below and, in time
		// mode, may start a measurement.
		reportCurrentItem(mData.getdAtomList().get(mCurrentCount),
				mData.getdJpegList().get(mCurrentCount), 
				mData.getdAtomTimeList().get(mCurrentCount),
				mData.getdJpegTimeList().get(mCurrentCount));

		ArrayList<ReportData> reportData = new ArrayList<ReportData>();
		ReportData jpegData = new ReportData();
		ReportData atomData = new ReportData();
		ReportData savedData = new ReportData();

		// 값이 더 큰것이 100%가 되게 하기위해 체크.
		boolean atomHasBiggerVal = false;
		// Whichever value is larger is drawn at 100%, and the other is scaled against it.
		if (mode == SHOW_SIZE) {
			if ((currJpegsize - currAtomsize) < 0)
				atomHasBiggerVal = true;
		} else if (mode == SHOW_TIME) {
			if ((currJpegtime - currAtomtime) < 0)
				atomHasBiggerVal = true;
		}

		jpegData.color = 0xFFCC3D3D; // red
		if (mode == SHOW_SIZE) {
			jpegData.title = "JPEG Size";
			jpegData.value = (int)currJpegsize;	
			jpegData.measure = "KB";
			// For example, JPEG 200 KB and Atom 250 KB gives a JPEG ratio of 80 and an Atom ratio
			// of 100.
			if (atomHasBiggerVal) 
				jpegData.ratio = ((double)currJpegsize/(double)currAtomsize)*100.0;
			else
				jpegData.ratio = 100;
		} else if (mode == SHOW_TIME) {
			jpegData.title = "JPEG Time";
			jpegData.value = (int)currJpegtime;	
			jpegData.measure = "MS";
			if (atomHasBiggerVal) 
				jpegData.ratio = ((double)currJpegtime/(double)currAtomtime)*100.0;
			else
				jpegData.ratio = 100;
		}

		atomData.color = 0xFF008299; // teal
		if (mode == SHOW_SIZE) {
			atomData.title = "ATOM Size";
			atomData.value = (int)currAtomsize;		
			if (atomHasBiggerVal) 
				atomData.ratio = 100;
			else
				atomData.ratio = ((double)currAtomsize/(double)currJpegsize)*100.0;
			atomData.measure = "KB";
		} else if (mode == SHOW_TIME) {
			atomData.title = "ATOM Time";
			atomData.value = (int)currAtomtime;
			if (atomHasBiggerVal) 
				atomData.ratio = 100;
			else
				atomData.ratio = ((double)currAtomtime/(double)currJpegtime)*100.0;
			atomData.measure = "MS";	
		}

		savedData.title = "Saved";
		savedData.color = 0xFF00008B;
		if (mode == SHOW_SIZE) {
			// Negative when the Atom value is the larger one.
			savedData.value = (int)(currJpegsize-currAtomsize);
			savedData.measure = "KB";
		} else if (mode == SHOW_TIME) {
			savedData.value = (int)(currJpegtime-currAtomtime);
			savedData.measure = "MS";
		}
		savedData.textOnly = true;

		reportData.add(jpegData);
		reportData.add(atomData);
		reportData.add(savedData);

		mSizeCurrStickGraph.setData(reportData);
	}

	//set up dlgAtomResultNameText, dlgAtomResultCount
	public void initTextView() {
		setDialogTextView();
	}

	//update dlgAtomResultNameText, dlgAtomResultCount
	public void setDialogTextView() {
		File tmpFile = new File(mData.getdAtomList().get(mCurrentCount));
		dlgAtomResultNameText.setText(tmpFile.getName() + (mCurrResolution != null ? mCurrResolution : ""));
		// Shows a 1-based position, e.g. index 2 of 10 images reads "3 / 10".
		dlgAtomResultCount.setText(String.format("%d / %d", mCurrentCount + 1, mData.getdImageCount()));
	}

	//가져온 EM Task의 결과중 현재 item의 size, type을 가져옴
	private void reportCurrentItem(String curatompath, String curjpegpath, long curratomtime, long currjpegtime) {
		File atomfile = new File(curatompath);
		File jpegfile = new File(curjpegpath);

		// Integer division truncates, e.g. 1500 bytes gives 1 KB.
		currAtomsize = atomfile.length() / 1024;
		currJpegsize = jpegfile.length() / 1024;
		if (mode == SHOW_TIME)
			dlgCurType.setText("Speed");
		else
			dlgCurType.setText("Size");

		//시간 데이터를 EM Task에서 가져옴.
		currAtomtime = curratomtime;
		// A measurement starts only when the time graph is being drawn for the first time, not on
		// the redraw triggered by its result.
		if(mode == SHOW_TIME && !mJpegTimeMeasured){
			// The stored JPEG time is drawn right away and is replaced when the measured value
			// arrives.
			currJpegtime = currjpegtime;
			startLoading(this.mContext,curatompath,curjpegpath);
		}
		// Cleared so that the next time-mode draw (another item or another toggle) measures again.
		mJpegTimeMeasured = false;
		if(mode == SHOW_TIME){
			endLoading();
		}
	}

	//Dialog Size setting
	@Override
	protected void onStart() {
		super.onStart();
		int screen_width = mContext.getResources().getDisplayMetrics().widthPixels;
		int screen_height = mContext.getResources().getDisplayMetrics().heightPixels;
		// For example, a 1080 x 1920 screen gives 1058 x 1536.
		int new_window_width = screen_width * 98 / 100;
		int new_window_height = screen_height * 80 / 100;
		WindowManager.LayoutParams layout = this.getWindow().getAttributes();
		// MATCH_PARENT and WRAP_CONTENT are negative constants, so in that case the computed size
		// always wins.
		layout.width = Math.max(layout.width, new_window_width);
		layout.height = Math.max(layout.height, new_window_height);
		this.getWindow().setAttributes(layout);
		// a dialog shown again after onStop gets a new converting thread
		if (convertThread == null) {
			convertThread = new ConvertThread(handler);
			convertThread.setDaemon(true);
			convertThread.start();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Quitting the looper ends Looper.loop() in run(), so the thread finishes.
		convertThread.mBackHandler.getLooper().quit();
		convertThread = null;
	}

	//previous, next 버튼의 Active/Deactive상태 업데이트
	private void updateNaviBtn() {
		dlgPrev.setEnabled(true);
		dlgNext.setEnabled(true);
		// Disables Previous on the first item and Next on the last.
		if (mCurrentCount <= 0) {
			dlgPrev.setEnabled(false);
		}
		if (mCurrentCount >= mData.getdImageCount() - 1) {
			dlgNext.setEnabled(false);
		}
		// The old thumbnail is recycled before a new one is decoded for the current item.
		if (mPreviewBm != null && !mPreviewBm.isRecycled()) {
			mPreviewBm.recycle();
			mPreviewBm = null;
		}
		mPreviewBm = ImageUtils.resizeImage(mData.getdAtomList().get(mCurrentCount),mPreviewSize);
		mPreview.setImageBitmap(mPreviewBm);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dlg_btn_close) {
			if (mPreviewBm != null && !mPreviewBm.isRecycled()) {
				mPreviewBm.recycle();
				mPreviewBm = null;
			}
			dismiss();
		}
		//Previous버튼 선택
		else if (v.getId() == R.id.atom_dlg_previous) {
			if (mCurrentCount != 0) {
				--mCurrentCount;
				initCurrCircleView();
				initTextView();
				if (mCurrentCount == 0) {
					dlgPrev.setEnabled(false);
				}
			}
		}
		//Next버튼 선택
		else if (v.getId() == R.id.atom_dlg_next) {
			// Advances only when the current item is not the last one.
			if ((mCurrentCount + 1) != mData.getdImageCount()) {
				++mCurrentCount;
				initCurrCircleView();
				initTextView();
				if (mCurrentCount == mData.getdImageCount() - 1) {
					dlgNext.setEnabled(false);
				}
			}
		}
		//미리보기 선택 시 크기/시간 표시 전환
		else if (v.getId() == R.id.report_preview) {
			
			// Toggles between size and time, then redraws; switching to time starts a measurement.
			if(mode == SHOW_SIZE){
				mode = SHOW_TIME;
			}else if(mode == SHOW_TIME){
				mode = SHOW_SIZE;
			}
			initCurrCircleView();
		}

		// Runs after every click to refresh the button states and reload the thumbnail.
		updateNaviBtn();

	}

	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_SIZE:
				if (progressBar != null) {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.bringToFront();
				}
				break;
			case SHOW_TIME:
				if (progressBar != null)
					progressBar.setVisibility(View.INVISIBLE);
				// redraw the graph with the measured JPEG time, and the name with its resolution
				currJpegtime = msg.arg1;
				mCurrResolution = (String)msg.obj;
				// Set before the redraw so that reportCurrentItem skips startLoading and then
				// clears the flag.
				mJpegTimeMeasured = true;
				initCurrCircleView();
				setDialogTextView();
				break;
			}
		}
	};

	/**
	 * Worker thread with its own looper; it holds the UI handler and creates mBackHandler to
	 * receive measurement requests.
	 */
	class ConvertThread extends Thread {
		Handler mMainHandler;
		Handler mBackHandler;

		ConvertThread(Handler handler) {
			mMainHandler = handler;
		}

		@SuppressLint("HandlerLeak")
		public void run() {
			// Prepares a looper for this thread so that the Handler created next binds to it
			// instead of the UI thread.
			Looper.prepare();
			mBackHandler = new Handler() {
				@SuppressWarnings("unchecked")
				public void handleMessage(Message msg) {
					ArrayList<String> arr = (ArrayList<String>)msg.obj;
					String curatompath = arr.get(0);
					String curjpegpath = arr.get(1);
					//get QP
					double qp = AtomUtils.getQualityOfJPEG(curatompath);
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					Bitmap bm = null;

					//qp에 맞는 jpeg convert와 시간 체크.
					long start = System.currentTimeMillis();
					bm = BitmapFactory.decodeFile(curjpegpath);
					// The compressed bytes go into out and are not read; only the elapsed time and
					// the dimensions are sent back.
					bm.compress(Bitmap.CompressFormat.JPEG, (int)qp, out);
					long end = System.currentTimeMillis();

					// Posts code 1 with the elapsed ms in arg1 and the resolution text in obj to
					// the UI handler.
					AtomInfoDialog.this.handler.obtainMessage(SHOW_TIME, (int)(end-start), 0,
							String.format(" (%sX%s)", bm.getWidth(), bm.getHeight())).sendToTarget();

				}
			};
			// Blocks and handles messages until onStop quits this looper.
			Looper.loop();
		}
	}
}
