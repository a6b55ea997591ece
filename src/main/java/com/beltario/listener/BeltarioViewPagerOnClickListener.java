/*
 * Click callback that is handed the raw MotionEvent behind the click.
 */
package com.beltario.listener;

import android.view.MotionEvent;

public interface BeltarioViewPagerOnClickListener {
    void onClick(MotionEvent e);
}
