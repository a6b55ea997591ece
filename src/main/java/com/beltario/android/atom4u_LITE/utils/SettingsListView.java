/*
 * A settings view with two buttons that each open their own panel, SettingsAboutAtom or
 * SettingsToFriends, and a back handler that closes whichever panel is open. The views are looked
 * up only when the XML constructor inflates the layout, which it does only while external storage
 * is mounted.
 */
package com.beltario.android.atom4u_LITE.utils;

import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.beltario.android.atom4u_LITE.R;
import com.beltario.android.atom4u_LITE.view.SettingsAboutAtom;
import com.beltario.android.atom4u_LITE.view.SettingsToFriends;

public class SettingsListView extends RelativeLayout{

	private Button mAboutAtomBt;
	private Button mRecommendBt;
	protected SettingsToFriends mSettingsToFriends;
	protected SettingsAboutAtom mSettingsAboutAtom;

	public SettingsListView(Context context){
        super(context);
    }
	
	public SettingsListView(Context context, AttributeSet attrs){
		super(context, attrs);
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			LayoutInflater.from(context).inflate(R.layout.settings_list_view, this);
			mSettingsAboutAtom = (SettingsAboutAtom)findViewById(R.id.settingsAboutAtom);
			mSettingsToFriends = (SettingsToFriends)findViewById(R.id.settingsToFriends);
			
			mAboutAtomBt = (Button)findViewById(R.id.aboutBt);
			mAboutAtomBt.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// Opens only when neither panel is shown, so these buttons never put one panel
					// over the other. isShown also requires every ancestor to be visible, so while
					// this view is hidden both checks pass.
					if(!mSettingsToFriends.isShown() && !mSettingsAboutAtom.isShown())
						mSettingsAboutAtom.setVisibility(View.VISIBLE);
				}
			});
			mRecommendBt = (Button)findViewById(R.id.freindBt);
			mRecommendBt.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					if(!mSettingsToFriends.isShown() && !mSettingsAboutAtom.isShown())
						mSettingsToFriends.setVisibility(View.VISIBLE);
				}
			});
		}
	}
	
	/**
	 * Returns 1 after hiding the about panel, 2 after hiding the friends panel, and 0 when neither
	 * was shown and nothing was closed.
	 */
	public int onBackPressed(){
		int result = 0;
		// nothing is inflated while the storage is unmounted, nor by the one-argument constructor
		if(mSettingsAboutAtom != null && mSettingsAboutAtom.isShown()){
			mSettingsAboutAtom.setVisibility(View.GONE);
			result = 1;
		}else if(mSettingsToFriends != null && mSettingsToFriends.isShown()){
			mSettingsToFriends.setVisibility(View.GONE);
			result = 2;
		}
		return result;
	}
}
