/*
 * Shows a panel with a circle graph that splits external storage into free space, JPEG images,
 * videos and the rest, in gigabytes, with a button that hides the panel. The attribute constructor
 * inflates the layout only when external storage is mounted, then calls setData. setData queries
 * MediaStore for image and video paths and sizes, and keeps the entries whose path lies under the
 * external storage root. It sums their sizes and hands four labelled slices to the
 * CircleGraphView. The single-argument constructor leaves mContext and mCircleGraph unset, and
 * setData dereferences both.
 */
package com.beltario.android.atom4u_LITE.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.beltario.android.atom4u_LITE.R;
import com.beltario.android.atom4u_LITE.view.CircleGraphView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class StorageInfoView extends RelativeLayout {
	private Context mContext;

	private Button storageViewClose;

	/**
	 * Read once, when the view is created; setData uses it as the path prefix that an image or
	 * video must start with to be counted.
	 */
	private String ExternalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();

	private CircleGraphView mCircleGraph;

	private ArrayList<MediaData> mImageDataList;
	private ArrayList<MediaData> mVideoDataList;

	private Locale mDefaultLocale;
	
    /**
     * 1024*1024*1024 = 1073741824, computed in int (2^30 still fits) and then widened to long.
     */
    static final long GigaByte = 1024*1024*1024;

    private long totalSpace;
    private long imageSpace;
    private long videoSpace;
    private long availableSpace;
	
	public StorageInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context; 
		// When storage is not mounted, nothing is inflated, no listener is attached and setData is
		// not called, so the view stays empty.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			LayoutInflater.from(context).inflate(R.layout.storage_info_view, this);
			// Captured once here so that every path comparison in setData lowercases with the same
			// locale.
			mDefaultLocale = Locale.getDefault();
			mCircleGraph = (CircleGraphView)findViewById(R.id.storage_info_circlegraphview);
			storageViewClose = (Button)findViewById(R.id.storage_view_close);
			storageViewClose.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					close();
				}
			});
			
			setData();

		}
	}
	/**
	 * GONE hides the view and also frees its space in the parent layout; the collected data is
	 * left in place.
	 */
	public void close(){
		this.setVisibility(View.GONE);
	}

	public StorageInfoView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * One MediaStore row: the file path from the DATA column and the SIZE column value, read with
	 * getLong.
	 */
	public class MediaData {

		private String URI;
		private Long Size;
		
		public MediaData(String URI, Long Size) {
			this.URI = URI;
			this.Size = Size;
		}

		public String getURI() {
			return URI;
		}

		public void setURI(String imageURI) {
			this.URI = imageURI;
		}

		public Long getSize() {
			return Size;
		}

		public void setSize(Long imageSize) {
			this.Size = imageSize;
		}
	}	
	
	@SuppressLint("DefaultLocale")
	public void setData(){
		// Reset so that calling setData again recomputes the sums instead of adding to the
		// previous totals.
		imageSpace = 0;
		videoSpace = 0;
		
		if (mImageDataList != null) {
			mImageDataList.clear();
			mImageDataList = null;
		}
		mImageDataList = new ArrayList<MediaData>();
		
		if (mVideoDataList != null) {
			mVideoDataList.clear();
			mVideoDataList = null;
		}
		mVideoDataList = new ArrayList<MediaData>();
		
		// Raw query rows collect here first; only those under ExternalStoragePath are copied into
		// the member lists further down.
		ArrayList<MediaData> tmpImageDataList = new ArrayList<MediaData>();
		ArrayList<MediaData> tmpVideoDataList = new ArrayList<MediaData>();

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String[] projImage = {
					 MediaStore.Images.Media.DATA,
					 MediaStore.Images.Media.SIZE
			};
			// Rows come sorted by size, largest first; a null cursor skips the loop and the close.
			Cursor imageCursor = mContext.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projImage,
					null, null, MediaStore.Files.FileColumns.SIZE + " desc");
			int atomNumber = 0;
			int nonAtomNumber = 0;
			
				if (imageCursor != null && imageCursor.moveToFirst()) {
					do {
						int UriCol = imageCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
						int SizeCol = imageCursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
						
						String tempImageName = imageCursor.getString(UriCol);
						// The extension test is case-insensitive, so "IMG.JPG" and "a.jpeg" pass
						// while ".png" files are skipped.
						if (tempImageName != null &&
								(
								 tempImageName.toLowerCase().endsWith(".jpg") ||
								 tempImageName.toLowerCase().endsWith(".jpeg")
								)
							) {
							File file = new File(tempImageName);
							// Rows whose file no longer exists on disk are dropped, so their sizes
							// are not counted.
							if (file != null && file.exists())
								tmpImageDataList.add(new MediaData(imageCursor
										.getString(UriCol), imageCursor
										.getLong(SizeCol)));
						}
					} while (imageCursor.moveToNext());
					
				}
				if (imageCursor != null)
					imageCursor.close();			

			String[] projVideo = {
					MediaStore.Video.Media.DATA,
					MediaStore.Video.Media.SIZE
			};
			Cursor videoCursor = mContext.getContentResolver().query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projVideo,
					null, null, MediaStore.Files.FileColumns.SIZE + " desc");
			if (videoCursor != null && videoCursor.moveToFirst()) {
				do {
					int UriCol = videoCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
					int SizeCol = videoCursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
					// Video rows are kept without any extension or existence check.
					tmpVideoDataList.add(new MediaData(videoCursor
								.getString(UriCol), videoCursor
								.getLong(SizeCol)));
				} while (videoCursor.moveToNext());
			}
			if (videoCursor != null)
				videoCursor.close();

				// Both the root and each path are lowercased, so the prefix match ignores case.
				String parentpath = (new File(ExternalStoragePath))
						.getAbsolutePath().toLowerCase(mDefaultLocale);

				for (MediaData img : tmpImageDataList) {
					if (img != null && img.getURI()
							.toLowerCase(mDefaultLocale).startsWith(parentpath)) {
						mImageDataList.add(img);
						imageSpace += img.getSize();
					}
				}

				for (MediaData vdo : tmpVideoDataList) {
					if (vdo != null && vdo.getURI()
							.toLowerCase(mDefaultLocale).startsWith(parentpath)) {
						mVideoDataList.add(vdo);
						videoSpace += vdo.getSize();
					}
				}

		    	availableSpace = FileSystemUtils.getAvailableExternalMemorySize();
		    	totalSpace = FileSystemUtils.getTotalExternalMemorySize();
		    	  
		    	// Converts to gigabytes, e.g. 2147483648 / 1073741824 = 2.0.
		    	float gigaAvailable = availableSpace/(float)GigaByte;
		    	float gigaTotal = totalSpace/(float)GigaByte;
		    	float gigaImage = imageSpace/(float)GigaByte;
		    	float gigaVideo = videoSpace/(float)GigaByte;

		    	ArrayList<String> nameData = new ArrayList<String>();
		    	ArrayList<Float> sizeData = new ArrayList<Float>();
		    	ArrayList<Integer> colorData = new ArrayList<Integer>();
		    	
		    	// The name, size and color lists are parallel: index i of each one describes the
		    	// same slice, in the order FREE, ETC, JPEG, VIDEO.
		    	nameData.add("FREE");
		    	nameData.add("ETC");
		        nameData.add("JPEG");
		        nameData.add("VIDEO");

		    	sizeData.add(Float.valueOf(gigaAvailable));
		        // ETC is whatever remains, e.g. 64 total - 20 free - 5 image - 3 video = 36 GB.
		        sizeData.add(Float.valueOf(gigaTotal-gigaAvailable-gigaImage-gigaVideo));
		        sizeData.add(Float.valueOf(gigaImage));
		    	sizeData.add(Float.valueOf(gigaVideo));

		    	colorData.add(0xFFC94C6C);
		    	colorData.add(0xFFEAC02C);
		    	colorData.add(0xFF1F90C0);
		    	colorData.add(0xFF4EA59F);
		    	
		    	mCircleGraph.setData(nameData, sizeData, colorData, null, null, null, "GB", 2, 0);
		    	nameData.clear();
		    	sizeData.clear();
		    	colorData.clear();
		    	
		    	//for print ATOM Imagecount
		    	ArrayList<String> nameData2 = new ArrayList<String>();
		    	ArrayList<Integer> numberData = new ArrayList<Integer>();
		    	ArrayList<Integer> colorData2 = new ArrayList<Integer>();
		    	
		    	nameData2.add("Original JPEG");
		    	nameData2.add("Atom JPEG");

		    	numberData.add(nonAtomNumber);
		    	numberData.add(atomNumber);

		    	colorData.add(0xFF4EA59F);
		    	colorData.add(0xFFEAC02C);
		    	
		    	nameData2.clear();
		    	numberData.clear();
		    	colorData2.clear();
		    	
		}
	}
	
}
