/*
 * Recycles the GIF set as a GifImageView's background, releasing its frame memory. Other kinds of
 * background are left alone.
 */
package com.flashkit.core.base.lib.util;

import android.graphics.drawable.Drawable;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Frees the GIF a view shows as its background.
 */
public class GifRecycler {

    public static void recycle(GifImageView view) {
        // A null view is simply ignored.
        if (view == null) {
            return;
        }
        Drawable background = view.getBackground();
        // After recycle the GifDrawable can no longer be drawn, so the view should not be shown
        // again with it.
        if (background instanceof GifDrawable) {
            ((GifDrawable) background).recycle();
        }
    }
}
