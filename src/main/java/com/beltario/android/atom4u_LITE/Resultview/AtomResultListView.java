/*
 * Shows the files to be converted in a list and mirrors conversion progress into a header bar and
 * a system notification. It overrides the progress hooks of AtomResultListProcessManager and reads
 * its shared mProcessList, getDataSize() and size totals. setListener and setData must be called
 * before the hooks run, because those hooks use mListener and mListViewAdaptor. notifyProcessStart
 * must run before any other hook because it is the only place that creates mNotificationManager
 * and mBuilder. All hooks post under notification id 1, so each update replaces the same
 * notification.
 */
package com.beltario.android.atom4u_LITE.Resultview;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltario.android.atom4u.app.Atom4uActivity;
import com.beltario.android.atom4u_LITE.R;
import com.beltario.android.atom4u_LITE.listener.Atom4uResultFragmentListener;
import com.beltario.android.atom4u_LITE.struct.PathString;
import com.beltario.utils.string.BeltarioSizeString;

import java.util.List;

public class AtomResultListView extends AtomResultListProcessManager {
	private ListView mListView;
	private TextView mHeaderTitleText;
	private LinearLayout mListHeader;
	private LinearLayout mResultInfoLayout;
	private AtomResultListAdaptor mListViewAdaptor;
	private ProgressBar mConvertProgress;
	private TextView mConvertProgressText;
	private boolean mIsEncoding = false;

	private Atom4uResultFragmentListener mListener;
	private NotificationManager mNotificationManager;
	private Notification.Builder mBuilder;

	public AtomResultListView(Context context) {
		super(context);
		initView();
	}

	public AtomResultListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public AtomResultListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * Inflates the list layout into this view and then adds the header, so that the progress views
	 * exist before setData resets the progress bar.
	 */
	private void initView() {
		View.inflate(mContext, R.layout.atom_result_list_view, this);

		mListView = (ListView) findViewById(R.id.resultlist);
		mListHeader = (LinearLayout) findViewById(R.id.atom_result_list_header);
		initHeaderView(mListHeader);
	}
	/**
	 * The click listener goes straight to the ListView, while the conversion listener is kept for
	 * the start, finish and cancel hooks.
	 */
	public void setListener(Atom4uResultFragmentListener listener,  AdapterView.OnItemClickListener clickListener) {
		mListener = listener;
		mListView.setOnItemClickListener(clickListener);
	}
	/**
	 * Resets the header bar and replaces the adapter with one over the new list, so rows from an
	 * earlier run are not shown; it returns 0 in every case.
	 */
	@Override
	public int setData(List<PathString> plist, int saveType){
		super.setData(plist, saveType);
		mConvertProgress.setProgress(0);
        if(mListViewAdaptor != null)	mListViewAdaptor.clear();
		mListViewAdaptor = new AtomResultListAdaptor(mContext, R.layout.atom_result_list_row, plist);
		mListView.setAdapter(mListViewAdaptor);		
		return 0;
	}
	/**
	 * Because attachToRoot is true, inflate returns the parent, so v is not null here, and
	 * findViewById searches the whole view including the new header. mContext must be an Activity
	 * for the cast to succeed.
	 */
	private View initHeaderView(ViewGroup parent) {
		View v = ((Activity) mContext).getLayoutInflater().inflate(R.layout.atom_result_list_header_view, parent, true);

        if (v != null) {
			mConvertProgress = (ProgressBar) findViewById(R.id.result_pregress);
			mConvertProgressText = (TextView) findViewById(R.id.result_pregress_text);
			mHeaderTitleText = (TextView)findViewById(R.id.result_header_title);
			mResultInfoLayout = (LinearLayout) findViewById(R.id.result_detail_info);
			// The totals panel stays hidden until notifyProcessFinish fills it in.
			mResultInfoLayout.setVisibility(View.GONE);
		}
		return v;
	}
	public boolean stopConverting(){
		stopOptimization();
		return true;
	}
	public boolean isEncoding(){
		return mIsEncoding;
	}
	/**
	 * Sets the encoding flag and builds an ongoing notification that opens Atom4uActivity when
	 * tapped; with 5 files the bar runs from 0 to 500.
	 */
	@Override
	protected void notifyProcessStart(int itemsize){
		mIsEncoding = true;
		mListener.onStartConverting(itemsize);
	    mConvertProgressText.setText(String.format("%d / %d", 0, getDataSize()));
		mHeaderTitleText.setText("Processing Atom..");		
	    
		Intent resultIntent = new Intent(mContext, Atom4uActivity.class);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, resultIntent, 0);	
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new Notification.Builder(mContext);
		mBuilder.setSmallIcon(R.drawable.ic_launcher);
		mBuilder.setContentTitle("Atom4u");
		mBuilder.setContentText("Convert Media files... 0 / " + getDataSize());
		mBuilder.setTicker("tickerText");
		mBuilder.setContentIntent(resultPendingIntent);
		mBuilder.setAutoCancel(false);
		// each item accounts for 100 progress units in the notification
		mBuilder.setProgress(getDataSize()*100, 0, false);
		mNotificationManager.notify(1, mBuilder.build());	
	}
	/**
	 * Called once an item is done, so the header shows the count of finished items as a
	 * percentage, truncated by integer division: item index 1 of 4 gives 2*100/4 = 50, and index 0
	 * of 3 gives 33.
	 */
	@Override
    protected void notifyProcessProgress(int itemIdx, int progress){
		int value = (itemIdx+1)*100/getDataSize();	    
		mConvertProgress.setProgress(value);
	    mConvertProgressText.setText(String.format("%d / %d", itemIdx+1, getDataSize()));
		mProcessList.get(itemIdx).setConvert(true);
		// Invalidating the data set makes the list redraw its rows with the new converted flag.
		mListViewAdaptor.notifyDataSetInvalidated();	
		mBuilder.setProgress(getDataSize()*100, (itemIdx+1)*100, false);
		mBuilder.setContentText("Convert Media files... " + (itemIdx+1) + " / " + getDataSize() );
		mNotificationManager.notify(1, mBuilder.build());		
	}
	/**
	 * Fills the totals panel. The original-size bar is always full, and the atom-size bar shows
	 * the atom total as a percent of the original: 6 MB of 20 MB gives 30.
	 */
	@Override
    protected void notifyProcessFinish(int itemsize){
	    mConvertProgress.setProgress(100);	
		mIsEncoding = false;
		mListener.onCompleteConverting(itemsize);		
		mHeaderTitleText.setText("Total Result");
		mResultInfoLayout.setVisibility(View.VISIBLE);
		TextView jpegsizeText = (TextView)mResultInfoLayout.findViewById(R.id.result_header_jpeg_size_text);
		jpegsizeText.setText(BeltarioSizeString.sizeofValueBytes(size_orig_total, true, BeltarioSizeString.BeltarioByteUNIT.MEGABYTES, 2));
		ProgressBar progressBarJPEG = (ProgressBar)mResultInfoLayout.findViewById(R.id.result_header_jpeg_size_progress);
		progressBarJPEG.setMax(100);
		progressBarJPEG.setProgress(100);
		
		TextView atomsizeText = (TextView)mResultInfoLayout.findViewById(R.id.result_header_atom_size_text);
		atomsizeText.setText(BeltarioSizeString.sizeofValueBytes(size_atom_total, true, BeltarioSizeString.BeltarioByteUNIT.MEGABYTES, 2));
		ProgressBar progressBarATOM = (ProgressBar)mResultInfoLayout.findViewById(R.id.result_header_atom_size_progress);
		progressBarATOM.setMax(100);
		// With an original total of 0 the float division gives infinity, which is clamped to 100,
		// or NaN for 0/0, which the int cast turns into 0.
		float ratioAtom = size_atom_total*100.0f/size_orig_total;
		if(ratioAtom > 100.0f) ratioAtom = 100.0f;
		progressBarATOM.setProgress((int)ratioAtom);
		
		mBuilder.setContentText(getDataSize() + " files Convert Complete");
		// A max of 0 removes the bar, and auto-cancel lets the user dismiss the finished
		// notification by tapping it.
		mBuilder.setProgress(0, 0, false);	
		mBuilder.setAutoCancel(true);
		mNotificationManager.notify(1, mBuilder.build());		

	}
	/**
	 * Sets the row's sub-progress to 1, so the row shows the item as started before any real
	 * progress arrives.
	 */
	@Override
    protected void notifyProcessStartAt(int itemIdx, int data_type){	
		mProcessList.get(itemIdx).setConvertProgress(1);
		mListViewAdaptor.notifyDataSetInvalidated();	
	}
	/**
	 * Values of zero or less are ignored. The notification position combines the item with its
	 * sub-progress: item 2 at 40 gives 240 of 500.
	 */
	@Override
    protected void notifyProcessProgressAt(int itemIdx, int sub_progress){	
		if(sub_progress > 0) {
			mProcessList.get(itemIdx).setConvertProgress(sub_progress);
			mListViewAdaptor.notifyDataSetInvalidated();
			mBuilder.setProgress(getDataSize()*100, itemIdx*100+sub_progress, false);
			mNotificationManager.notify(1, mBuilder.build());		
		}
	}
	/**
	 * Marks the row as fully done without touching the notification.
	 */
	@Override
    protected void notifyProcessProgressAt(int itemIdx){	
		mProcessList.get(itemIdx).setConvertProgress(100);
		mListViewAdaptor.notifyDataSetInvalidated();
	}
	/**
	 * cancelAll removes every notification this app has posted, not only id 1, and then clears the
	 * encoding flag.
	 */
	@Override
    protected void notifyProcessCancelDone(){
		mNotificationManager.cancelAll();	
		mIsEncoding = false;
		mListener.onCancelConverting();
	}
	
}
