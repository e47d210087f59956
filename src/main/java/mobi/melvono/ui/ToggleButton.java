/*
 * Draws a switch in onDraw from the single toggleOn flag: a pill-shaped track filling the view and
 * a knob inset to 80% of half the height. Both setToggleOn and onClick go through invalidate, so
 * every change is followed by a redraw. The view handles its own clicks only once it is set as its
 * own click listener.
 */
package mobi.melvono.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A two-state switch: a rounded track, green when on and grey when off, with a white knob at the
 * right or left end. onClick flips it.
 */
public class ToggleButton extends View implements View.OnClickListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean toggleOn;

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setToggleOn(boolean toggleOn) {
        this.toggleOn = toggleOn;
        invalidate();
    }

    public boolean isToggleOn() {
        return toggleOn;
    }

    /**
     * Flips the state; the view argument is not read.
     */
    @Override
    public void onClick(View v) {
        setToggleOn(!toggleOn);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the height as the corner radius makes the ends semicircles. For a 100×40 view, the
        // radius is 20 and the knob has radius 16, centred at x 80 when on or x 20 when off.
        float radius = getHeight() / 2f;
        track.set(0, 0, getWidth(), getHeight());
        paint.setColor(toggleOn ? Color.parseColor("#4CAF50") : Color.parseColor("#9E9E9E"));
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(Color.WHITE);
        float knobX = toggleOn ? getWidth() - radius : radius;
        canvas.drawCircle(knobX, radius, radius * 0.8f, paint);
    }
}
