/*
 * The level drives both drawing and the listener; setLevel redraws without calling the listener,
 * so only user touches report back.
 */
package com.tm.mdr.flash.light.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Brightness slider of the screen-light page: the lit part of the bar runs from the bottom up to
 * the level, and a touch or drag sets the level from its height (top 1, bottom 0), reported as it
 * moves.
 */
public class ScreenlightView extends View {

    public interface BrightnessListener {
        void onBrightnessChanged(float value);
    }

    private final Paint paint = new Paint();
    private BrightnessListener brightnessListener;
    /** The level drawn: the page's level in force, then the one the user picks. */
    private float level = 0.68f;

    public ScreenlightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Holds a single listener; a later call replaces it, and null stops the reports.
     */
    public void setmBrightness(BrightnessListener brightnessListener) {
        this.brightnessListener = brightnessListener;
    }

    /**
     * The value is stored and drawn as given.
     */
    public void setLevel(float level) {
        this.level = level;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // y = 0 gives 1 and y = height gives 0: on a 400-pixel view a touch at y = 100 gives 1
            // - 0.25 = 0.75, and drags beyond the view clamp to 1 or 0.
            level = Math.max(0f, Math.min(1f, 1f - event.getY() / getHeight()));
            invalidate();
            if (brightnessListener != null) {
                brightnessListener.onBrightnessChanged(level);
            }
        }
        // Returning true keeps the move events coming after the down.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(0xff424242);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(0xfffff9c4);
        // The lit part starts at height * (1 - level): level 0.75 on 400 pixels runs from y = 100
        // to the bottom.
        canvas.drawRect(0, getHeight() * (1f - level), getWidth(), getHeight(), paint);
    }
}
