/*
 * Inflates the notice layout into this LinearLayout when external storage is mounted; the
 * one-argument constructor inflates nothing.
 */
package com.beltario.android.atom4u_LITE.view;

import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.beltario.android.atom4u_LITE.R;

public class SettingsNotice extends LinearLayout {

    public SettingsNotice(Context context, AttributeSet attrs) {
        super(context, attrs);
        // If storage is not mounted, the layout stays empty.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            LayoutInflater.from(context).inflate(R.layout.settings_notice, this);
        }
    }

    public SettingsNotice(Context context) {
        super(context);
    }
}
