/*
 * A pager adapter that inflates one page per list item and loads that item's image in the
 * background, at a size fitted to the screen. Each page's root view also serves as its key object
 * for the ViewPager.
 */
package com.beltario.android.atom4u_LITE.Resultpreview;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.beltario.android.atom4u_LITE.R;
import com.beltario.android.atom4u_LITE.struct.PathString;
import com.beltario.image.LoadPreviewImage;

import java.util.List;

/** 
 * 컨버팅된 이미지들을 미리보기 위한 어댑터  
 */
public class AtomResultPreviewPagerAdapter extends PagerAdapter {
	private Context _activity;
	private LayoutInflater inflater;
	private List<PathString> _mList;
	/**
	 * The default of 2560 is always replaced in the constructor.
	 */
	private int IMAGE_SIZE = 2560;

	public AtomResultPreviewPagerAdapter(Context activity, List<PathString> itemlist) {
		_activity = activity;
		_mList = itemlist;
		
		// 현재 디스플레이의 가로/세로 중 작은 길이 값을 미리보기 이미지 크기로 사용
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity)_activity).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		int height = metrics.heightPixels;
		int width = metrics.widthPixels;
		
		// For example, a 1080x1920 display gives an image size of 1080; the context must be an
		// Activity because of the cast above.
		int max = Math.min(width, height);
		IMAGE_SIZE = max;
	}
	
	public void setData(List<PathString> itemlist) {
		_mList = itemlist;
	}

	@Override
	public int getCount() {
		// A null list yields zero pages.
		return _mList == null ? 0 : _mList.size();
	}
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the ViewPager destroy and recreate every page on
		// notifyDataSetChanged, for example after setData.
		return PagerAdapter.POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The object is the page's root view, so the item layout's root must be a RelativeLayout
		// here and in destroyItem.
		return view == ((RelativeLayout) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewLayout = inflater.inflate(R.layout.atom_convert_view_item, container, false);

		ImageView imgDisplay = (ImageView) viewLayout.findViewById(R.id.imgDisplay);
		// Each page starts its own load on the shared thread pool, so neighbouring pages load in
		// parallel; IMAGE_SIZE is passed as the task parameter.
		new LoadPreviewImage(imgDisplay, _mList.get(position).getAtomAbsolutePath(), position).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, IMAGE_SIZE);
		((ViewPager) container).addView(viewLayout);
		return viewLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((RelativeLayout) object);
	}

}
