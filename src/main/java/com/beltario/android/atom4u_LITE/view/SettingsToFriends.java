/*
 * Inflates the friends layout into this RelativeLayout, but only when external storage is mounted;
 * otherwise, and with the one-argument constructor, the layout stays empty.
 */
package com.beltario.android.atom4u_LITE.view;

import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.beltario.android.atom4u_LITE.R;

public class SettingsToFriends extends RelativeLayout {

    public SettingsToFriends(Context context, AttributeSet attrs) {

        super(context, attrs);
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            LayoutInflater.from(context).inflate(R.layout.settings_to_friends, this);
        }

    }

    public SettingsToFriends(Context context) {
        super(context);
    }

}
