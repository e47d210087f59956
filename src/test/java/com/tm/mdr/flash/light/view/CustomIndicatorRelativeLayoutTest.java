package com.tm.mdr.flash.light.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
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

@RunWith(RobolectricTestRunner.class)
public class CustomIndicatorRelativeLayoutTest {

    @After
    public void tearDown() {
        FlashController.getInstance().close();
    }

    private static void child(CustomIndicatorRelativeLayout parent, View view, int id) {
        view.setId(id);
        parent.addView(view);
    }

    @Test
    public void modeLabelsOfACallersLayoutBlinkAtSpeedsOneToThree() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The children a caller's layout gives it, then the end of inflation.
        CustomIndicatorRelativeLayout indicator = new CustomIndicatorRelativeLayout(context);
        int[] labels = {R.id.he, R.id.hf, R.id.indicator_third, R.id.indicator_fourth, R.id.indicator_fifth};
        for (int id : labels) {
            child(indicator, new TextView(context), id);
        }
        child(indicator, new FrameLayout(context), R.id.hg);
        child(indicator, new ImageView(context), R.id.hh);
        indicator.onFinishInflate();

        // Phase lengths of blink speeds 1, 2 and 3.
        int[] phases = {500, 400, 300};
        Field interval = BlinkThread.class.getDeclaredField("interval");
        interval.setAccessible(true);
        for (int i = 0; i < 3; i++) {
            indicator.findViewById(labels[2 + i]).performClick();
            assertEquals(phases[i], interval.getInt(null));
        }
    }
}
