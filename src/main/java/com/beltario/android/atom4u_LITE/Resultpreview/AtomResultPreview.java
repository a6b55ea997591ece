/*
 * A frame overlay that pages through converted images and shows a counter in the form "n/total".
 * setData builds a new adapter over the list and must run before setPosition, because the counter
 * uses mImageCount, which setData sets. The pager keeps the current index, and the counter text is
 * refreshed on every scroll-state change. getCurPositionItem reads the item from the shared data
 * manager at the pager index, so the list given to setData should be that manager's selected list,
 * as the fragment supplies.
 */
package com.beltario.android.atom4u_LITE.Resultpreview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.beltario.android.atom4u_LITE.R;
import com.beltario.android.atom4u_LITE.struct.PathString;
import com.beltario.android.multimedia.BeltarioMultimediaDataManager;
import com.beltario.listener.BeltarioViewPagerOnClickListener;

import java.util.List;

/**
 * 결과 미리보기 화면 구현
 */
public class AtomResultPreview extends FrameLayout {
	/** 인코딩된 이미지/동영상을 미리보기 해주는 뷰페이저 */
	private AtomResultPreviewPager mViewPager	= null;
	/** 결과 미리보기를 위한 어댑터 */
	private AtomResultPreviewPagerAdapter mAdapter = null;
	
	/** 현재 보고 있는 이미지의 위치 */
	private int mCurPosition;
	/** 컨버팅하여 총 표시할 이미지 */
	private int mImageCount;
	
	/** 이미지 개수를 알려줄 뷰 */
	private TextView mCountInformationText;
	/** 이미지 데이터 리스트 */
	private List<PathString> mList;
	
	/** 
	 * context만 인자로 받았을 때
	 */
	public AtomResultPreview(Context context) {
		super(context);
		// mContext is stored before initView because inflation uses it.
		mContext = context;
		initView();
	}
	
	@SuppressLint("ClickableViewAccessibility")
    public AtomResultPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
    }
    
    private Context mContext;
	/**
	 * 미리보기의 기본 틀을 만들자 
	 */
	public void initView() {
		/* 레이아웃 inflate */
        View.inflate(mContext, R.layout.atom_result_preview_layout, this);
        
        // The casts depend on the ids in atom_result_preview_layout pointing to these view types.
        mViewPager = (AtomResultPreviewPager) findViewById(R.id.myViewPager);
        mCountInformationText = (TextView) findViewById(R.id.atom_result_preview_count_text);
	}
	
	/** 
	 * 현재 위치를 설정한다. 
	 * 
	 * @param position		현재 보여줄 위치
	 */
	public void setPosition(int position) {
		// For example, position 2 with 10 images shows "3/10"; the pager then jumps to that page.
		mCountInformationText.setText(
				String.format("%d/%d", position + 1, mImageCount));
		mViewPager.setCurrentItem(position);
	}
	
	/** 
	 * 현재 선택한 아이템을 리턴한다 
	 */
	public PathString getCurPositionItem() {
		// The index comes from the pager itself rather than from mCurPosition.
		int position = mViewPager.getCurrentItem();
		return BeltarioMultimediaDataManager.getInstance().getSelectedListAt(position);
	}

	/**
	 * 미리 보기 이미지 설정하자 
	 * 
	 * @param aList		미리보기 결과 이미지 리스트  
	 */
	public void setData(List<PathString> aList) {
		mList = aList;
		// The total is fixed at this call; later changes to the list are not counted until setData
		// runs again.
		mImageCount = mList.size();

		mAdapter = new AtomResultPreviewPagerAdapter(mContext, mList);
        mViewPager.setAdapter(mAdapter);
        // Keeps up to 5 pages on each side of the current one instantiated, each loading its image
        // in the background.
        mViewPager.setOffscreenPageLimit(5);

        // 캐시를 그린다
        mViewPager.setAlwaysDrawnWithCacheEnabled(true);
        // Puts 50 pixels between adjacent pages.
        mViewPager.setPageMargin(50); 

        // 현재 위치 초기화
        mCurPosition = 0;
        // Starts at "1/total"; callers move to the real page with setPosition.
        mCountInformationText.setText(
        		String.format("%d/%d", mCurPosition+1, mImageCount));
        
        /* viewpager listener */
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
				// Runs on every scroll-state change (drag, settle, idle), so the counter follows
				// the pager after swipes; onPageSelected is left empty.
				mCurPosition = mViewPager.getCurrentItem();
		        mCountInformationText.setText(
		        		String.format("%d/%d", mCurPosition+1, mImageCount));
			}
		});
        
        /** 클릭 이벤트 리스너 연결 */
        mViewPager.setBeltarioViewPagerOnClickListener(new BeltarioViewPagerOnClickListener() {
			// Registers an empty tap handler, so single taps on the pager are received and
			// ignored.
			@Override
			public void onClick(MotionEvent event) {
				
			}
		});
        
        mViewPager.setVisibility(View.VISIBLE);
	}
}
