package com.beltario.android.atom4u.app;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start under Robolectric: a few pictures on the external storage, the media store
 * stand-in, then Atom4uActivity from its intro to its menu. It prints what the screen shows and
 * writes the window's picture to target/atom4u-screen.png. Run: mvn -q test -Dtest=Atom4uStart
 */
@RunWith(RobolectricTestRunner.class)
public class Atom4uStart {
    @Test
    public void start() throws Exception {
        AppTestSupport.writePicture("DCIM/Camera/sunrise.jpg", 640, 480, 1);
        AppTestSupport.writePicture("DCIM/Camera/harbour.jpg", 480, 640, 2);
        AppTestSupport.writePicture("Pictures/Trips/bridge.jpg", 800, 600, 3);

        Atom4uActivity activity = AppTestSupport.startToMenu();

        List<String> texts = new ArrayList<String>();
        texts.add("[action bar] " + activity.getActionBar().getTitle());
        AppTestSupport.shownTexts(activity.findViewById(android.R.id.content), texts);
        System.out.println("Screen: " + AppTestSupport.current(activity).getClass().getSimpleName());
        for (String text : texts) {
            System.out.println("  " + text);
        }

        File png = new File("target/atom4u-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            AppTestSupport.drawWindow(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: " + png.getAbsolutePath());
    }
}
