/*
 * Robolectric tests that lay out the app's graph views, draw them and check the texts, colours and
 * bar lengths that result. The draw helper measures a view at an exact width, lets the view pick
 * its own height when given 0, and renders it into a new ARGB bitmap of the measured size. The
 * recorder helper returns a canvas that collects the strings passed to drawText.
 */
package com.beltario.android.atom4u_LITE.view;

import static com.beltario.android.atom4u.app.AppTestSupport.bar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.beltario.android.atom4u_LITE.R;
import com.beltario.android.atom4u_LITE.Resultpreview.BeltarioAtomResultInfo;
import com.beltario.android.atom4u_LITE.data.ReportData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class GraphViewsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static Bitmap draw(View view, int width, int height) {
        // A height of 0 requests UNSPECIFIED, so the view's content decides the height and the
        // bitmap takes the measured value. Bitmap.createBitmap rejects a height of 0, so a view
        // that measures 0 high fails here.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, height == 0 ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A canvas that records the texts drawn on it. */
    private static Canvas recorder(List<String> texts) {
        // Only the four-argument drawText is overridden, so strings drawn through other overloads
        // are not recorded, while shapes still paint onto the 600 x 300 backing bitmap. Texts are
        // appended in draw order.
        return new Canvas(Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        };
    }

    @Test
    public void theResultInfoComparesBothSizesInOneUnit() {
        BeltarioAtomResultInfo info = new BeltarioAtomResultInfo(activity, null);
        // Sizes are in bytes and shown in KB of 1024. 2000000 / 1024 = 1953.125, printed as
        // 1953.13, and 500000 / 1024 = 488.28125, printed as 488.28. The ratio 2000000 / 500000 =
        // 4 prints as x 4.00.
        info.setData(2000000, 500000);
        draw(info, 1080, 0);
        assertEquals("1953.13 KB", ((TextView) info.findViewById(R.id.atom_result_info_jpeg_layout_text_jpeg_kb)).getText().toString());
        assertEquals("488.28 KB", ((TextView) info.findViewById(R.id.atom_result_info_atom_layout_text_atom_kb)).getText().toString());
        assertEquals("x 4.00", ((TextView) info.findViewById(R.id.atom_result_info_ratio_atom_per_jpeg)).getText().toString());
        // The larger size's graph must run 1030 px (the full 1080 less 50) on row 10, and the
        // smaller one 270 px, a quarter of 1080.
        assertEquals(1080 - 50, bar(info.findViewById(R.id.atom_result_info_jpeg_layout_graph), 10, Color.BLUE));
        assertEquals(1080 / 4, bar(info.findViewById(R.id.atom_result_info_atom_layout_graph), 10, Color.RED));
    }

    @Test
    public void theCircleGraphDrawsEachShareAsASlice() {
        CircleGraphView2 graph = new CircleGraphView2(activity, null);
        graph.setData(new ArrayList<String>(Arrays.asList("Used", "Free")), new ArrayList<Integer>(Arrays.asList(75, 25)),
                new ArrayList<Integer>(Arrays.asList(Color.RED, Color.BLUE)), null, null, null, "GB", 0, 0);
        // a 300 px circle about (200, 150); slices run clockwise from 3 o'clock
        Bitmap bitmap = draw(graph, 600, 300);
        // Measured from the centre, (285, 235) lies 45 degrees clockwise and (90, 150) lies at 180
        // degrees, both inside the 270 degrees that 75 of 100 give to red. (260, 46) lies at about
        // 300 degrees, inside blue's last 90. Each point is 110 to 120 px out, within the radius
        // of 150.
        assertEquals(Color.RED, bitmap.getPixel(285, 235));
        assertEquals(Color.RED, bitmap.getPixel(90, 150));
        assertEquals(Color.BLUE, bitmap.getPixel(260, 46));
    }

    @Test
    public void theCircleGraphPrintsWholeNumbersOfAThousandAndMoreInAnyLocale() {
        List<String> texts = new ArrayList<String>();
        Canvas recorder = recorder(texts);
        CircleGraphView2 graph = new CircleGraphView2(activity, null);
        graph.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        graph.layout(0, 0, 600, 300);
        Locale locale = Locale.getDefault();
        try {
            graph.setData(new ArrayList<String>(Arrays.asList("Used", "Free")), new ArrayList<Integer>(Arrays.asList(1500, 500)),
                    new ArrayList<Integer>(Arrays.asList(Color.RED, Color.BLUE)), null, null, null, "MB", 0, 0);
            graph.draw(recorder);
            // German groups thousands with a dot, so locale-dependent grouping would print 2.500.
            // The assertion expects 2500MB with no separator, just as 1500MB is expected under the
            // starting locale.
            Locale.setDefault(Locale.GERMANY);
            graph.setData(new ArrayList<String>(Arrays.asList("Used", "Free")), new ArrayList<Integer>(Arrays.asList(2500, 500)),
                    new ArrayList<Integer>(Arrays.asList(Color.RED, Color.BLUE)), null, null, null, "MB", 1, 0);
            graph.draw(recorder);
        } finally {
            Locale.setDefault(locale);
        }
        assertTrue(texts.containsAll(Arrays.asList("1500MB", "500MB", "2500MB")));
    }

    @Test
    public void theLineModeCircleGraphsShowAnEmptyTotalAsWholeShares() {
        List<String> texts = new ArrayList<String>();
        CircleGraphView graph = new CircleGraphView(activity, null);
        graph.setData(new ArrayList<String>(Arrays.asList("Total", "Used")), new ArrayList<Float>(Arrays.asList(0f, 0f)),
                new ArrayList<Integer>(Arrays.asList(Color.RED, Color.BLUE)), new ArrayList<String>(), new ArrayList<String>(), new ArrayList<Integer>(), "GB", 0, 1);
        graph.draw(recorder(texts));
        CircleGraphView2 graph2 = new CircleGraphView2(activity, null);
        graph2.setData(new ArrayList<String>(Arrays.asList("Total", "Used")), new ArrayList<Integer>(Arrays.asList(0, 0)),
                new ArrayList<Integer>(Arrays.asList(Color.RED, Color.BLUE)), new ArrayList<Integer>(), new ArrayList<String>(), new ArrayList<Integer>(), "GB", 0, 1);
        graph2.draw(recorder(texts));
        // Only texts ending in a percent sign and a space are kept. The expected list, 100.0% then
        // 0.0% from each view in draw order, means a zero total prints the first entry as the
        // whole rather than the NaN that 0f / 0f gives.
        assertEquals(Arrays.asList("100.0% ", "0.0% ", "100.0% ", "0.0% "), texts.stream().filter(t -> t.endsWith("% ")).collect(Collectors.toList()));
    }

    @Test
    public void theStickGraphsAxisTicksMeetTheBarEnds() {
        ReportData half = new ReportData();
        half.ratio = 50;
        half.color = Color.RED;
        half.graphOnly = true;
        half.showAxis = true;
        StickGraphView graph = new StickGraphView(activity);
        graph.setData(new ArrayList<ReportData>(Arrays.asList(half)));
        Bitmap bitmap = draw(graph, 1000, 200);
        assertEquals(500, bar(graph, 10, Color.RED));
        // the tick of 50 below the bar's end, none where a 700 px axis would put it
        assertTrue(Color.alpha(bitmap.getPixel(550, 106)) > 0);
        // The bitmap starts fully transparent, so an alpha of 0 here proves nothing was painted at
        // that point, while an alpha above 0 at the other point shows a tick there.
        assertEquals(0, Color.alpha(bitmap.getPixel(375, 106)));
    }
}
