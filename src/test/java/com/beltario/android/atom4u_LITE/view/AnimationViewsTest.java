/*
 * Checks QmageAnimationView and SKIAAnimationView by drawing them onto a 200x300 bitmap and
 * counting how often their finish listener runs. Each view is set up, started and then drawn
 * repeatedly. The tests compare drawn pixels with the source picture or resource frames and check
 * on which draw the listener first fires. They also check which toast start shows when the file,
 * the resource or the view size is missing.
 */
package com.beltario.android.atom4u_LITE.view;

import static com.beltario.android.atom4u.app.AppTestSupport.QUADRANTS;
import static com.beltario.android.atom4u.app.AppTestSupport.external;
import static com.beltario.android.atom4u.app.AppTestSupport.quadrants;
import static com.beltario.android.atom4u.app.AppTestSupport.save;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.beltario.android.atom4u_LITE.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AnimationViewsTest {
    /**
     * JUnit builds a new instance for each test, so the activity, the bitmap and the counter start
     * fresh every time.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Bitmap screen = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
    private int finished;

    private void draw(View view) {
        // Every draw paints over the same bitmap, so a check reads only the latest frame.
        view.draw(new Canvas(screen));
    }

    private void assertToast(int text) {
        assertEquals(activity.getString(text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theQmageViewPlaysAPictureFileThroughItsLoopsThenCallsItsListener() throws Exception {
        String picture = save(quadrants(40, 60), "animation/picture.png").getPath();
        QmageAnimationView view = new QmageAnimationView(activity, picture, 200, 300, 0, 0);
        view.setOnAnimFinishListener(() -> finished++);
        view.start();
        // the picture is one frame, scaled to the view
        draw(view);
        // (50,75) lies in the top-left quarter of 200x300 and (150,225) in the bottom-right one,
        // so the 40x60 picture's quadrants are stretched to fill the view.
        assertEquals(QUADRANTS[0], screen.getPixel(50, 75));
        assertEquals(QUADRANTS[3], screen.getPixel(150, 225));
        draw(view);
        draw(view);
        assertEquals(0, finished);
        // The listener first fires on the fourth draw, exactly once.
        draw(view);
        assertEquals(1, finished);
    }

    @Test
    public void theQmageViewNeedsAFileAViewSizeAndAFileThatExists() throws Exception {
        QmageAnimationView view = new QmageAnimationView(activity);
        view.setOnAnimFinishListener(() -> finished++);
        view.start();
        // Start checks the file name first, then the view size, then whether the file exists; each
        // failure shows its own toast.
        assertToast(R.string.no_file_selected);
        view.setFileName(save(quadrants(40, 60), "animation/picture.png").getPath());
        view.setViewSize(0, 300);
        view.start();
        assertToast(R.string.view_size_is_not_initialized);
        view.setViewSize(200, 300);
        view.setFileName(external("animation/missing.png").getPath());
        view.start();
        assertToast(R.string.file_not_found);
        draw(view);
        // A Qmage start that fails never calls the listener, unlike the Skia view below.
        assertEquals(0, finished);
    }

    @Test
    public void theSkiaViewPlaysEachResourceFrameThenCallsItsListener() {
        SKIAAnimationView view = new SKIAAnimationView(activity, null, 200, 300, 0, 0);
        view.setOnAnimFinishListener(() -> finished++);
        // Frames are read from three consecutive resource ids starting at intro_frame_0.
        view.setResId(R.drawable.intro_frame_0, 3);
        view.start();
        for (int i = 0; i < 3; i++) {
            Bitmap frame = BitmapFactory.decodeResource(activity.getResources(), R.drawable.intro_frame_0 + i);
            draw(view);
            // The view's centre, (100,150), must match pixel (60,60) of frame i, one frame per
            // draw.
            assertEquals(frame.getPixel(60, 60), screen.getPixel(100, 150));
        }
        assertEquals(0, finished);
        draw(view);
        assertEquals(1, finished);
    }

    @Test
    public void theSkiaViewNeedsAViewSizeAndAResource() {
        SKIAAnimationView view = new SKIAAnimationView(activity);
        view.setOnAnimFinishListener(() -> finished++);
        view.start();
        // Without a resource the Skia view shows the file-not-found toast.
        assertToast(R.string.file_not_found);
        view.setResId(R.drawable.intro_frame_0, 3);
        view.setViewSize(200, 0);
        view.start();
        assertToast(R.string.view_size_is_not_initialized);
        // a start that fails ends at the next draw
        draw(view);
        assertEquals(1, finished);
    }
}
