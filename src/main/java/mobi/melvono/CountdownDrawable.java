/*
 * Draws the countdown badge inside its bounds on each draw call, sizing every part from the
 * smaller side of the bounds. setProgress and setShowNumber store a value and invalidate, so the
 * badge redraws. Four anti-aliased paints are set once in the constructor and reused on every
 * draw, and one RectF is reused for the arc's oval.
 */
package mobi.melvono;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A round countdown badge: a filled disc, a faint ring, an arc over the part of the ring that is
 * left (progress 1 is the full ring, from the top clockwise) and the remaining number in the
 * middle. The animators drive it through the "progress" and "showNumber" properties.
 */
public class CountdownDrawable extends Drawable {

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private final int strokeWidth;
    /**
     * Starts at 1, a full arc, until the first setProgress.
     */
    private float progress = 1f;
    private int showNumber;

    public CountdownDrawable(int strokeWidth, int arcColor, int fillColor, int ringColor, int showNumber, int textColor) {
        this.strokeWidth = strokeWidth;
        this.showNumber = showNumber;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setColor(arcColor);
        fillPaint.setColor(fillColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(ringColor);
        // The ring is the arc's track: a third of its colour's opacity.
        ringPaint.setAlpha(ringPaint.getAlpha() / 3);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * @param progress the part of the ring still to count down, 0 to 1
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidateSelf();
    }

    public void setShowNumber(int showNumber) {
        this.showNumber = showNumber;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The radius is half the smaller side minus strokeWidth, so the stroke stays inside the
        // bounds. For example, 100 by 80 bounds with a stroke of 4 give a radius of 36, and the
        // stroke reaches 38 of the 40 available.
        float radius = Math.min(bounds.width(), bounds.height()) / 2f - strokeWidth;
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        // The fill is drawn first so the ring and the arc paint over its edge.
        canvas.drawCircle(cx, cy, radius, fillPaint);
        canvas.drawCircle(cx, cy, radius, ringPaint);
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // -90 degrees starts the arc at the top, and the sweep runs 360 times progress clockwise.
        // For example, 0.25 draws a quarter ring from 12 to 3 o'clock.
        canvas.drawArc(arcRect, -90, 360 * progress, false, arcPaint);
        // The text size equals the radius, so the number scales with the badge.
        textPaint.setTextSize(radius);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Ascent is negative and descent is positive, so subtracting their half-sum moves the
        // baseline down until the glyphs are centred vertically on cy.
        canvas.drawText(String.valueOf(showNumber), cx, cy - (metrics.ascent + metrics.descent) / 2, textPaint);
    }

    /**
     * Not used: the colours given to the constructor carry their own alpha.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // The filter goes to all four paints so the whole badge is tinted alike.
        arcPaint.setColorFilter(colorFilter);
        fillPaint.setColorFilter(colorFilter);
        ringPaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT because the ring is drawn partly transparent and the corners outside the
        // disc stay empty.
        return PixelFormat.TRANSLUCENT;
    }
}
