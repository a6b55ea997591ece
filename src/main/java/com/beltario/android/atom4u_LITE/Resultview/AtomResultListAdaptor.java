/*
 * Adapter that builds one row view per PathString item and caches each row by position behind a
 * weak reference, so a row still held elsewhere is reused instead of rebuilt. A reused row only
 * has its conversion state refreshed. A new row also gets its filename, path and a thumbnail
 * handed to ThumbnailLoader. setListItemState draws a tinted row with a progress bar while an item
 * is unconverted, and size figures with a compression ratio once it is converted.
 */
package com.beltario.android.atom4u_LITE.Resultview;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltario.android.atom4u_LITE.R;
import com.beltario.android.atom4u_LITE.struct.PathString;
import com.beltario.utils.string.BeltarioSizeString;

import java.lang.ref.WeakReference;
import java.util.List;

public class AtomResultListAdaptor extends ArrayAdapter<PathString>
{
	private LayoutInflater inflater = null;
	/**
	 * Row cache keyed by list position; the garbage collector may clear an entry once nothing else
	 * holds the view, which forces getView to build the row again.
	 */
	private SparseArray<WeakReference<View>> viewArray; 
	private Context mContext;

	public AtomResultListAdaptor(Context context, int textViewResourceId, List<PathString> objects)
	{
		super(context, textViewResourceId, objects);
		this.inflater = LayoutInflater.from(context);
		viewArray = new SparseArray<WeakReference<View>>(objects.size());  
		mContext = context;
	}
	@Override
	public int getCount()
	{
		return super.getCount();
	}

	@Override
	public PathString getItem(int position)
	{
		return super.getItem(position);
	}

	@Override
	public long getItemId(int position)
	{
		return super.getItemId(position);
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent)
	{
		AtomResultListViewItem v = null;
		// convertview is never used; reuse comes only from this cache, so a cleared or missing
		// entry falls through to building a new row.
		if(viewArray != null &&viewArray.get(position) != null)
		{
			v = (AtomResultListViewItem)viewArray.get(position).get();
			if(v!=null)
			{
				//Reset the cached view's state
				setListItemState(v,v.getInfo());
				return v;
			}
		}

		try
		{
			if(v == null)
				v = new AtomResultListViewItem(mContext);

			setListItemState(v,getItem(position));
			v.setFilename(getItem(position).getName());
			v.setPathString(getItem(position));
			setThumbnail(v, getItem(position));
		}
		finally
		{
			// In finally so the position is cached even if filling the row throws partway.
			viewArray.put(position, new WeakReference<View>(v));
		}
		return v;
	}

	private void setListItemState(AtomResultListViewItem v,PathString data)
	{
		//not yet converted
		if(data.isConverted() == false)
		{
			v.setBackgroundColor(Color.argb(32, 0, 0, 0));
			// The progress bar is shown only after conversion has reported some progress; at zero
			// the row just gets the grey tint.
			if(data.getConvertProgress()>0)
			{
				ProgressBar progressBar = (ProgressBar)v.findViewById(R.id.resultlist_progress);
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setMax(100);
				progressBar.setProgressDrawable(
					mContext.getResources().getDrawable(R.drawable.resultlist_result_progressbar_progress));
				progressBar.setProgress(data.getConvertProgress());
			}
		}
		else
		{
			// Ratio of output to original size, e.g. 1.5 MB from 3 MB gives 0.5, a bar at 50 and
			// 1/0.5 = 2 passed to fixedpointValue as the ratio text.
			final float ratiof = (float)data.atomFileSize / (float)data.origFileSize;
			v.setBackgroundColor(Color.argb(0, 0, 0, 0));
			//conversion done
			final ProgressBar progressBar = (ProgressBar)v.findViewById(R.id.resultlist_progress);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setMax(100);
			progressBar.setProgressDrawable(
				mContext.getResources().getDrawable(R.drawable.resultlist_result_progressbar_info));
			// Clamped to 100 when the converted file came out larger than the original.
			progressBar.setProgress((ratiof>1.0f?100:(int)(ratiof*100)));

			final String atomsize = BeltarioSizeString.sizeofValueBytes(data.atomFileSize, true, BeltarioSizeString.BeltarioByteUNIT.MEGABYTES, 2);
			final String jpegsize = BeltarioSizeString.sizeofValueBytes(data.origFileSize, true, BeltarioSizeString.BeltarioByteUNIT.MEGABYTES, 2);
			final String ratio = BeltarioSizeString.fixedpointValue(1/ratiof, 2);

			TextView textResultInfo = (TextView)v.findViewById(R.id.resultlist_size_info);
			textResultInfo.setText(atomsize+" / " + jpegsize);
			TextView textResultRatio = (TextView)v.findViewById(R.id.resultlist_size_ratio);

			textResultRatio.setText(ratio+" x");
			// Red marks an output larger than its source; blue marks an output that is the same
			// size or smaller.
			if(ratiof>1)
				textResultRatio.setTextColor(Color.RED);
			else
				textResultRatio.setTextColor(Color.BLUE);
		}

	}

	private void setThumbnail(AtomResultListViewItem view, PathString data)
	{
		// Passes the row, the item and the content resolver to ThumbnailLoader and calls
		// execute(0) on it, so the thumbnail is set by that loader rather than here.
		new ThumbnailLoader(
			view,
			data,
			mContext.getContentResolver()
		).execute(0);
	}

    @Override
    protected void finalize() throws Throwable
    {
        // Drops the inflater reference before the superclass finalizer runs.
        free();
        super.finalize();
    }

	private void free()
    {
		inflater = null;
    }
}
