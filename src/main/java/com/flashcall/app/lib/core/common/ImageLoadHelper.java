/*
 * Thin wrapper over the Universal Image Loader singleton. init must run before loadImage, because
 * the loader refuses to display anything until it is configured.
 */
package com.flashcall.app.lib.core.common;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Shows images given by URI (assets://, http://, file://) through Universal Image Loader.
 */
public class ImageLoadHelper {
    /** Configures the loader once; MainApp calls it at start. */
    public static void init(Context context) {
        // The guard makes repeated calls harmless: only the first one configures the loader.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    public static void loadImage(String uri, ImageView view) {
        ImageLoader.getInstance().displayImage(uri, view);
    }
}
