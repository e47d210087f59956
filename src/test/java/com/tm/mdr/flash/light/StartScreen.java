/*
 * Boots the app under Robolectric at a fixed 360x640 dp xhdpi configuration, opens either the
 * launcher activity or the one named by the screen system property, and renders its window into a
 * PNG. The intent decides the activity class, which is then built through its full start
 * lifecycle. The main looper is drained so posted work runs before measuring, and one bitmap is
 * reused for both draw passes.
 */
package com.tm.mdr.flash.light;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README), not a test: starts the app and its launcher screen as the manifest
 * names them, or the activity -Dscreen names (a class in com.tm.mdr.flash.light.activity, or a full
 * class name), and draws
 * the window to target/screens/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreen {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String screen = System.getProperty("screen");
        // A missing or empty property falls back to the launcher intent; a name without a dot,
        // such as AboutActivity, gets the activity package prefixed, while a name with a dot is
        // used as given.
        Intent intent = screen == null || screen.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, screen.contains(".") ? screen : "com.tm.mdr.flash.light.activity." + screen);
        // An unknown name ends the run with ClassNotFoundException, and asSubclass throws
        // ClassCastException if the class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // Sizes follow the configured qualifiers: 360x640 dp at xhdpi's density of 2 gives a
        // 720x1280 bitmap.
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Drawn twice: the first draw starts the views' animations, which are then ended so that
        // the second shows the settled screen.
        for (int i = 0; i < 2; i++) {
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
            // Clearing to transparent keeps the first pass from showing through the second.
            bitmap.eraseColor(0);
            root.draw(new Canvas(bitmap));
            endAnimations(root);
        }
        // Named after the activity's simple name and written relative to the working directory;
        // mkdirs creates target/screens when it is missing.
        File file = new File("target/screens/" + type.getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen drawn: " + file.getAbsolutePath());
    }

    private static void endAnimations(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
