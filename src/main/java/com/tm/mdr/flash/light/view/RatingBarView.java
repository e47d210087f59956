/*
 * A tap sets the count only on finger-up, clamped so it is 1 to 5 after any tap; drawing paints
 * the first starCount circles in one colour and the rest in another. There is no listener, so
 * callers read getStarCount.
 */
package com.tm.mdr.flash.light.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Five stars in a row; a tap on a star gives that many stars (0 until the first tap).
 */
public class RatingBarView extends View {
    private static final int STARS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int starCount;

    public RatingBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getStarCount() {
        return starCount;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Maps x to a star: on a 500-pixel view a tap at x = 230 gives 230 * 5 / 500 = 2.3,
            // cast to 2, plus 1 = star 3; taps past either edge are clamped by the next line.
            int star = (int) (event.getX() * STARS / getWidth()) + 1;
            starCount = Math.max(1, Math.min(STARS, star));
            invalidate();
        }
        // Returning true claims the gesture, so the ACTION_UP that sets the count arrives.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 40 dp per star, 200 by 40 dp in all, and lets the parent's spec override it.
        setMeasuredDimension(resolveSize((int) (STARS * 40 * density), widthMeasureSpec),
                resolveSize((int) (40 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) STARS;
        // Half the smaller of cell width and height, less 4 pixels, so neighbouring circles keep a
        // gap.
        float radius = Math.min(cell, getHeight()) / 2 - 4;
        for (int i = 0; i < STARS; i++) {
            paint.setColor(i < starCount ? 0xffffb300 : 0xffbdbdbd);
            canvas.drawCircle(cell * i + cell / 2, getHeight() / 2f, radius, paint);
        }
    }
}
