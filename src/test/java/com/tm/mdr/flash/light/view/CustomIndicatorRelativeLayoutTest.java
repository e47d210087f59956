/*
 * Robolectric tests for CustomIndicatorRelativeLayout, built by hand the way inflation would build
 * it. The helper adds five 200-wide labels, a FrameLayout and an ImageView with the app's ids,
 * then calls onFinishInflate and measures and lays the view out at 400 by 100. One test drags a
 * finger across and checks which side the select listener reports. The other clicks the third to
 * fifth labels and reads BlinkThread's static interval through reflection.
 */
package com.tm.mdr.flash.light.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.arfa.flashlight.R;

import com.core.app.base.common.flash.BlinkThread;
import com.core.app.base.common.flash.FlashController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomIndicatorRelativeLayoutTest {

    @After
    public void tearDown() {
        // Clicking mode labels acts on the FlashController singleton, so it is closed after each
        // test to keep that state out of later tests.
        FlashController.getInstance().close();
    }

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The first two ids are the left and right labels; indices 2 to 4 are the mode labels the
     * blink test clicks in order.
     */
    private final int[] labels = {R.id.he, R.id.hf, R.id.indicator_third, R.id.indicator_fourth, R.id.indicator_fifth};

    /**
     * Each child gets its id and a fixed width by 100 high.
     */
    private static void child(CustomIndicatorRelativeLayout parent, View view, int id, int width) {
        view.setId(id);
        parent.addView(view, new RelativeLayout.LayoutParams(width, 100));
    }

    /** The children a caller's layout gives it (left and right labels 200 wide, 400 in all), then the end of inflation. */
    private CustomIndicatorRelativeLayout indicator() {
        CustomIndicatorRelativeLayout indicator = new CustomIndicatorRelativeLayout(context);
        for (int id : labels) {
            child(indicator, new TextView(context), id, 200);
        }
        ((RelativeLayout.LayoutParams) indicator.findViewById(R.id.hf).getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        child(indicator, new FrameLayout(context), R.id.hg, 100);
        child(indicator, new ImageView(context), R.id.hh, 40);
        // No inflater runs here, so onFinishInflate is called directly to let the layout find its
        // children by id.
        indicator.onFinishInflate();
        indicator.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        indicator.layout(0, 0, 400, 100);
        return indicator;
    }

    @Test
    public void aDragReleasedPastHalfwayWithTheFingerRisingSelectsTheRight() {
        CustomIndicatorRelativeLayout indicator = indicator();
        List<Boolean> picked = new ArrayList<>();
        indicator.setSelectChangeListener(picked::add);
        // The x values run 50, 70, 120, 200 while y falls 50 to 47, so the finger moves right 150
        // pixels and rises slightly; events are 20 ms apart.
        float[][] moves = {{50, 50}, {70, 49}, {120, 48}, {200, 47}};
        for (int i = 0; i < moves.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            indicator.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, action, moves[i][0], moves[i][1], 0));
        }
        // The release comes at x 200, half of the 400-wide layout, 70 ms after the down.
        indicator.dispatchTouchEvent(MotionEvent.obtain(0, 70, MotionEvent.ACTION_UP, 200, 47, 0));
        // The listener must be called once, with false.
        assertEquals(Collections.singletonList(false), picked);
    }

    @Test
    public void modeLabelsOfACallersLayoutBlinkAtSpeedsOneToThree() throws Exception {
        CustomIndicatorRelativeLayout indicator = indicator();

        // Phase lengths of blink speeds 1, 2 and 3.
        int[] phases = {500, 400, 300};
        // interval is a static field, which is why getInt takes null.
        Field interval = BlinkThread.class.getDeclaredField("interval");
        interval.setAccessible(true);
        for (int i = 0; i < 3; i++) {
            // Clicking the third, fourth and fifth labels must set the interval to 500, 400 and
            // 300 ms in turn.
            indicator.findViewById(labels[2 + i]).performClick();
            assertEquals(phases[i], interval.getInt(null));
        }
    }
}
