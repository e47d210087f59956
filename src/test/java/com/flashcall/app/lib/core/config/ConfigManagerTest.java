/*
 * Checks that ConfigManager saves the user's settings and reads them back on a fresh load, and
 * that the bundled theme list is well formed. The text helper turns a Settings into one line so a
 * whole state compares in a single assertion.
 */
package com.flashcall.app.lib.core.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.flashkit.core.base.lib.util.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static String text(ConfigManager.Settings s) {
        // The order is fixed: callShow, show id, callLed, autoStart, shake, notification bar,
        // notification visible.
        return s.callShowEnabled + " " + s.selectedShowId + " " + s.callLedEnabled + " " + s.autoStartLight
                + " " + s.shakeEnabled + " " + s.notificationBarEnabled + " " + s.notificationVisible;
    }

    @Test
    public void savedSettingsAreReadBackByAFreshLoad() {
        ConfigManager.Settings settings = ConfigManager.getSettings();
        assertEquals("false spaceman false false false false false", text(settings));
        settings.callShowEnabled = true;
        settings.selectedShowId = "lagoon";
        settings.autoStartLight = true;
        settings.notificationBarEnabled = true;
        ConfigManager.saveSettings();
        // Changed after the save, so the reload must not carry it: shake reads false below.
        settings.shakeEnabled = true;

        ConfigManager.load(context);
        // load must build a new Settings object instead of reusing the old one.
        assertNotSame(settings, ConfigManager.getSettings());
        // Exactly the four fields set before the save come back: callShow true, lagoon, autoStart
        // true and notification bar true; the rest keep their defaults.
        assertEquals("true lagoon false true false true false", text(ConfigManager.getSettings()));
    }

    @Test
    public void themeListHoldsSpacemanAndItsAssetsDecode() throws Exception {
        ConfigBean bean = ConfigManager.getConfigBean();
        assertTrue(bean.getShowItems() instanceof ArrayList);
        assertTrue(bean.getShowItems().size() >= 2);
        assertNotNull(bean.getShowItem("spaceman"));
        assertNull(bean.getShowItem("no such theme"));
        for (ShowItem item : bean.getShowItems()) {
            for (String path : new String[]{item.background, item.icon.substring("assets://".length())}) {
                byte[] bytes = DeviceUtils.readAssetBytes(context, path);
                // A null bitmap means the asset is missing or does not decode; the path names the
                // failing asset.
                assertNotNull(path, BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            }
        }
    }
}
