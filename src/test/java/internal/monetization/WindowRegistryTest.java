/*
 * Tests the WindowRegistry singleton, which holds views and activities under string keys.
 * removeView takes a window-manager view off the screen and returns true only while the key is
 * held; when an activity is held under the key, removeView finishes that activity as well.
 */
package internal.monetization;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import internal.monetization.common.utils.ScreenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WindowRegistryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void removeViewRemovesTheOverlayItHoldsAndFinishesAnActivityFirst() {
        View view = new View(app);
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).addView(view,
                new WindowManager.LayoutParams(ScreenUtils.getWindowType()));
        WindowRegistry registry = WindowRegistry.getInstance();
        registry.putView("w1", view);
        assertTrue(registry.isViewAttached("w1"));

        assertTrue(registry.removeView("w1"));
        // The main looper is drained before the parent is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(view.getParent());
        assertFalse(registry.isViewAttached("w1"));
        // The key is gone after the first removal, so a second call returns false.
        assertFalse(registry.removeView("w1"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        registry.putActivity("w2", activity);
        // This view was never added to the window manager, yet removeView still returns true and
        // finishes the activity held under w2.
        registry.putView("w2", new View(app));
        assertTrue(registry.removeView("w2"));
        assertTrue(activity.isFinishing());
    }
}
