/*
 * Shows a settings page with two ViewFlippers that move together when the user swipes
 * horizontally. The layout is inflated, and the flippers looked up, only when external storage is
 * mounted. A touch records the X position on down and compares it on up or cancel: a leftward
 * swipe shows the next child of both flippers, a rightward swipe the previous one.
 */
package com.beltario.android.atom4u_LITE.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.beltario.android.atom4u_LITE.R;

public class SettingsAboutAtom extends LinearLayout {

    private Context c;
    ViewFlipper vf, vtf;
    private float downX, upX;

    public SettingsAboutAtom(Context context, AttributeSet attrs) {
        super(context, attrs);
        c = context;
        // With storage not mounted, nothing is inflated and vf and vtf stay null.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            LayoutInflater.from(context).inflate(R.layout.settings_about_atom, this);
            vf = (ViewFlipper) findViewById(R.id.viewFlipper);
            vtf = (ViewFlipper) findViewById(R.id.viewTopFlipper);

        }

    }

    /**
     * Inflates nothing, so this instance has no flippers.
     */
    public SettingsAboutAtom(Context context) {
        super(context);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every event, including ACTION_DOWN, so the view keeps receiving the
        // later up or cancel that completes the swipe.
        if (event.getAction() == event.ACTION_DOWN) {
            downX = event.getX();
        }
        // Without flippers, when nothing was inflated, a swipe moves nothing.
        if ((event.getAction() == event.ACTION_CANCEL || event.getAction() == event.ACTION_UP) && vf != null) {
            upX = event.getX();
            // Equal X positions, such as a plain tap, move neither flipper.
            if (upX < downX) {
                MoveNextView();
            }
            else if (upX > downX) {
                MovePreviousView();
            }
        }
        return true;
    }

    /**
     * Both flippers get fresh in and out animations before each move, so the two always switch
     * together in the same direction.
     */
    private void MoveNextView() { // move left
        vf.setInAnimation(AnimationUtils.loadAnimation(c, R.anim.push_right_in));
        vtf.setInAnimation(AnimationUtils.loadAnimation(c, R.anim.push_top_left_in));

        vf.setOutAnimation(AnimationUtils.loadAnimation(c, R.anim.push_left_out));
        vtf.setOutAnimation(AnimationUtils.loadAnimation(c, R.anim.push_top_right_out));

        vf.showNext();
        vtf.showNext();
    }

    private void MovePreviousView() { // move right
        vf.setInAnimation(AnimationUtils.loadAnimation(c, R.anim.push_left_in));
        vtf.setInAnimation(AnimationUtils.loadAnimation(c, R.anim.push_top_right_in));
        vf.setOutAnimation(AnimationUtils.loadAnimation(c, R.anim.push_right_out));
        vtf.setOutAnimation(AnimationUtils.loadAnimation(c, R.anim.push_top_left_out));
        vf.showPrevious();
        vtf.showPrevious();
    }

}
