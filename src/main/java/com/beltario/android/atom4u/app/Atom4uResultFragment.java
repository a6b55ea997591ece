/*
 * Shows the list of converted media, starts the conversion when the fragment is initialized, and
 * lets the user preview images, open movies in another app and share the previewed image. The int
 * mResultActionBarStatus is set by the list view's conversion callbacks, by item clicks and by
 * back navigation. Each change posts MESSAGE_UPDATE_OPTIONMENU, so the handler invalidates the
 * options menu and onCreateOptionsMenu rebuilds it for the new state. createView must run before
 * initFragment, because it binds the views and the data manager that initFragment uses. Back and
 * home both go through goPrevAndCancel, which closes the preview first, then asks before stopping
 * a running conversion, and only otherwise returns to the menu screen.
 */
package com.beltario.android.atom4u.app;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;

import com.beltario.android.app.BeltarioFragment;
import com.beltario.android.atom4u_LITE.R;
import com.beltario.android.atom4u_LITE.Resultpreview.AtomResultPreview;
import com.beltario.android.atom4u_LITE.Resultview.AtomResultListView;
import com.beltario.android.atom4u_LITE.Resultview.AtomResultListViewItem;
import com.beltario.android.atom4u_LITE.config.GlobalValue;
import com.beltario.android.atom4u_LITE.listener.Atom4uResultFragmentListener;
import com.beltario.android.atom4u_LITE.utils.ImageUtils;
import com.beltario.android.multimedia.BeltarioMultimediaDataManager;

import java.io.File;

public class Atom4uResultFragment extends BeltarioFragment {		
	/** 
	 * 액션바 관련 메세지 정의 
	 */
	private static final int MESSAGE_UPDATE_OPTIONMENU = 1;	
	
	/**
	 * 컨버팅이 완료된 정보를 보여줄 화면
	 */
	private AtomResultListView mResultListView;
	
	/**
	 * 컨버팅하면서 데이터의 상태가 업데이트 되었을 때의 리스너
	 */
	private Atom4uResultFragmentListener mListener = new Atom4uResultFragmentListener() {
		// Switches to the converting menu, which turns home-as-up off while the conversion runs;
		// maxcount is not used here.
		@Override
		public void onStartConverting(int maxcount) {
			/* 변환 옵션 표시 설정 */
			mResultActionBarStatus = ENCODING_PROCESS;
			mActionBarHandler.sendEmptyMessage(MESSAGE_UPDATE_OPTIONMENU);
		}
		@Override
		public void onCancelConverting() {
			/* 액션바에서 버튼 설정이 되지 않게 설정 */
			mResultActionBarStatus = NONE;
			mActionBarHandler.sendEmptyMessage(MESSAGE_UPDATE_OPTIONMENU);
			
			// The menu state is reset to NONE before the screen changes, so the menu is rebuilt
			// without buttons.
			closeFragment(); // 컨버팅을 중단하면서 화면을 닫는다 
		}
		@Override
		public void onCompleteConverting(int maxcount) {	
			// In ENCODING_COMPLETE no extra menu is inflated; only home-as-up is turned back on.
			// An open preview keeps its share menu.
			mResultActionBarStatus = mResultPreview.isShown() ? RESULT_PREVIEW_IMAGE : ENCODING_COMPLETE;
			mActionBarHandler.sendEmptyMessage(MESSAGE_UPDATE_OPTIONMENU);
		}
	};
	
	/**
	 * 데이터를 담은 리스트
	 */
	private BeltarioMultimediaDataManager mMDManager;
	
	/**
	 * 미리보기 화면을 표시할 뷰
	 */
	private AtomResultPreview mResultPreview;
	
	/** 
	 * 결과 화면 뷰를 생성한다
	 */
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.atom4u_fragment_result, container, false);
        
        /* 컨버팅된 결과를 보여줄 뷰 획득 */
        mResultListView = (AtomResultListView) view.findViewById(R.id.atom4u_result_fragment_result_list_view);
        // The list view receives both the conversion listener and the item click listener, so its
        // callbacks drive every action-bar state change except back navigation.
        mResultListView.setListener(mListener, new ListViewClickListener());
        
        /* 미리보기를 위한 뷰 획득 */
        mResultPreview = (AtomResultPreview) view.findViewById(R.id.atom4u_result_fragment_resultpreview);
        
        /* 편집할 데이터가 저장된 데이터매니저 찾기 */
        mMDManager = BeltarioMultimediaDataManager.getInstance();
        
        /* 액션바 표시 설정 함수 */
        setHasOptionsMenu(true);
        
		return view;
	}
	

	/**
	 * 여기서부터 액션바에 표시할 정보를 표시하자
	 */
	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		// Each state inflates its own menu resource; mActionBar is checked for null because the
		// bar may be absent.
		switch(mResultActionBarStatus) {
		case NONE: /* 아무런 버튼이 없는 액션바 표시 */
			inflater.inflate(R.menu.atom_action_bar_no_button, menu);
			if (mActionBar != null) {
				mActionBar.setTitle(R.string.app_name);
				mActionBar.setDisplayHomeAsUpEnabled(true);
				mActionBar.setHomeButtonEnabled(true);
			}
			break;	
		case ENCODING_PROCESS: /* 변환 중 액션 버튼 표시 */
			inflater.inflate(R.menu.atom_action_bar_convert, menu);
			if (mActionBar != null) {
				mActionBar.setTitle(R.string.app_name);
				mActionBar.setDisplayHomeAsUpEnabled(false);
				mActionBar.setHomeButtonEnabled(false);
			}
			break;
		case RESULT_PREVIEW_IMAGE: /* 공유하기 버튼 표시 */
			inflater.inflate(R.menu.atom_action_bar_result_preview, menu);
			if (mActionBar != null) {
				mActionBar.setTitle(R.string.app_name);
				mActionBar.setDisplayHomeAsUpEnabled(true);
				mActionBar.setHomeButtonEnabled(true);
			}
		// RESULT_PREVIEW_IMAGE has no break, so it continues into this case, which sets the same
		// home flags again.
		case ENCODING_COMPLETE:
			if (mActionBar != null) {
				mActionBar.setDisplayHomeAsUpEnabled(true);
				mActionBar.setHomeButtonEnabled(true);
			}
			break;
		default: break;
		}
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	/** 
	 * 액션바의 아이템 클릭 리스너를 설정하자 
	 */
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {			
		switch (item.getItemId()) {	
		case android.R.id.home: 
			goPrevAndCancel();
			break;
		case R.id.menu_item_action_provider_action_bar_convert:
			// The convert button only asks for confirmation while encoding is still running;
			// otherwise the tap does nothing.
			if (mResultListView.isEncoding()) {
				buildStopConvertDialog();
			}
			break;
		case R.id.menu_item_action_provider_action_bar_result_preview_share:
			// The flag is set before sharing and cleared 300 ms later on the handler, so a second
			// tap within that window is dropped.
			if (mBlockSharedDoubleClick == false) {
				mBlockSharedDoubleClick = true;
				
				showShareDialog();
				
				mActionBarHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mBlockSharedDoubleClick = false;
					}
				}, 300);
			}
			break;
		default:
			break;		
		}
		return super.onOptionsItemSelected(item);
	}
	
    /** 
     * 해당 프래그먼트를 초기화 시키기 전에 해야 할 동작을 구현한다.
     * - 액션바 설정
     * - 컨버팅 시작
     */
	@Override
	public void initFragment() {
		// The list view must get the selected list and save type before startOptimization runs.
		setActionbar();
		
		mResultListView.setData(
				mMDManager.getSelectedList(), 
				mMDManager.getSaveType());
		
		mResultListView.startOptimization();
		
		// Clears any block left from an earlier visit, so sharing works on first use.
		mBlockSharedDoubleClick = false;
	}

	/** 
	 * 백버튼이 눌렸을 때의 이벤트를 정의한다 
	 */
	@Override
	public boolean onBackPressed() {
		goPrevAndCancel();
		// Always returns true: back is consumed even when it only hides the preview or shows the
		// stop dialog.
		return true;
	}
	
	/**
	 * 이전 화면으로 될돌아간다
	 */
	private void goPrevAndCancel() {
		// isShown is true only when the preview and all its ancestors are visible.
		if (mResultPreview.isShown()) {
			mResultPreview.setVisibility(View.GONE);
			// Leaving the preview returns to the converting menu while the conversion runs, else
			// to the completed-conversion menu, not to NONE.
			mResultActionBarStatus = mResultListView.isEncoding() ? ENCODING_PROCESS : ENCODING_COMPLETE;
			mActionBarHandler.sendEmptyMessage(MESSAGE_UPDATE_OPTIONMENU);
		} else {
			if (mResultListView.isEncoding()) {
				buildStopConvertDialog();
			} else {
				closeFragment();
			}
		}
	}
	
	/** 
	 * 결과 화면을 닫고 메뉴 화면으로 돌아간다 
	 */
	private void closeFragment() {
		// Asks the fragment listener to move from the result state to the menu state.
		mFragmentListener.changeState(Atom4uStates.ATOM4U_RESULT, Atom4uStates.ATOM4U_MENU);
	}

	/**
	 * 컨버팅 중지를 물어보는 창 
	 */
	private void buildStopConvertDialog() {
    	// Uses getActivity() throughout, so the fragment must be attached when this runs.
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      
		builder.setTitle(getActivity().getResources().getString(R.string.convert_atom));
        builder.setIcon(R.drawable.dialog_icon);
        builder.setMessage(getActivity().getResources().getString(R.string.popupmassage_convert_cancel));	              
        builder.setNegativeButton(
        		getActivity().getResources().getString(R.string.btn_optimaize_image_cancel),
        		new DialogInterface.OnClickListener() {
        			@Override
        			public void onClick(DialogInterface dialog, int which) {
        				// Cancel only dismisses the dialog; the conversion keeps running.
        				dialog.cancel();
        			}
        		}
        );
        builder.setPositiveButton(
        		getActivity().getResources().getString(R.string.btn_optimaize_image_ok), 
        		new DialogInterface.OnClickListener() {
        			@Override
        			public void onClick(DialogInterface dialog, int which) {
        				// Confirming stops the conversion through the list view.
        				mResultListView.stopConverting();
        			}
        		}
        );
        builder.show();
	}

	/** 
	 * 액션바 메세지 수신
	 */
    private final Handler mActionBarHandler = new Handler(new Handler.Callback() {
		// Handler(Callback) binds to the looper of the thread that creates the fragment, so menu
		// invalidation runs there; it is skipped when the fragment is detached and getActivity()
		// is null.
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what) {
			case MESSAGE_UPDATE_OPTIONMENU:
				if (getActivity() != null) {
					getActivity().invalidateOptionsMenu();
				}
				break;
			}
			return true;
		}
	});
	
	/** 
	 * 결과화면 list view item click listener 
	 */
	private class ListViewClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parentView, View clickedView, int position, long id) {
			AtomResultListViewItem view = (AtomResultListViewItem) clickedView;
			
			// Only converted items react: data type 0 opens the in-app preview, 1 opens an
			// external viewer, and any other type is ignored.
			if (view.getInfo().isConverted()) {
				/* 0: 이미지, 1: 동영상 */
				if (mMDManager.getSelectedListAt(position).getDataType() == GlobalValue.BELTARIO_DATATYPE_IMAGE) {
					
					// The preview gets the whole selected list plus the clicked index, so swiping
					// reaches every item.
					mResultPreview.setData(mMDManager.getSelectedList());
					mResultPreview.setPosition(position);
					mResultPreview.setVisibility(View.VISIBLE);
					
					mResultActionBarStatus = RESULT_PREVIEW_IMAGE;
					mActionBarHandler.sendEmptyMessage(MESSAGE_UPDATE_OPTIONMENU);
				} else if (mMDManager.getSelectedListAt(position).getDataType() == GlobalValue.BELTARIO_DATATYPE_MOVIE) {
					String path = mMDManager.getSelectedListAt(position).getAtomAbsolutePath();
					File file = new File(path);
				    // The MIME type comes from the file extension, for example "clip.mp4" gives
				    // "mp4" and then "video/mp4"; an unknown extension gives null.
				    String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
				    String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
				
				    Intent i = new Intent(Intent.ACTION_VIEW);
				    i.setDataAndType(Uri.fromFile(file), mimetype);
				    try {
				    	getActivity().startActivity(i);
				    } catch (ActivityNotFoundException e) {
				        // When no app can show the file, the trace is printed and nothing else
				        // happens.
				        e.printStackTrace();
				    }
				}
			}
		}
	}

	/**
	 * Set during a share tap and cleared after 300 ms to block double taps.
	 */
	private boolean mBlockSharedDoubleClick = false;
	private void showShareDialog() {
		// Sharing works only while the preview is visible and uses the pager's current item.
		if (mResultPreview.isShown() == true) {
			Uri imguri = ImageUtils.getImageContentUri(
					getActivity(), 
					new File(mResultPreview.getCurPositionItem().getAtomAbsolutePath()));
	
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_STREAM, imguri);
			
			// The type is always image/jpeg, whatever file is shared.
			shareIntent.setType("image/jpeg");
			getActivity().startActivity(shareIntent);
		}
	}
	
	/** 
	 * 결과화면 액션바 상태 값
	 */
	private final int NONE = 0;
    /**
     * These are non-static final ints with constant initializers, so they are compile-time
     * constants and can serve as switch case labels.
     */
    private final int ENCODING_PROCESS = 1;
    private final int ENCODING_COMPLETE = 2;
    private final int RESULT_PREVIEW_IMAGE = 3;
    
	/**
	 * 현재 결과화면 액션바 상태
	 */
	private int mResultActionBarStatus = NONE;
}
