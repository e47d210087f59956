/*
 * Draws a pill-shaped "TURN ON" button. A fill paint covers the part from the left edge up to the
 * progress position, and that fill ends in a moving wavy edge. onDraw redraws itself every 40 ms:
 * each frame clips to a rounded rectangle, paints the background, draws the wave, draws the label,
 * and moves the wave down one step. setProgress and animateProgress move the wave edge
 * horizontally, and setColor changes the fill colour.
 */
package mobi.melvono.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

@android.common.log.LogTag(tag = "WaveButtonView")
public class WaveButtonView extends View {

    private int waveHeight = 70;//high of wave
    /**
     * 7 px per frame; 40 frames cover 280 px, one full wave period, so the reset in drawWave lines
     * up with the next cycle.
     */
    private int waveStep = waveHeight / 10;//move of wave a step
    private int waveAmplitude = 15;//horizontal swing of a wave curve

    private int width, height;
    private int progress = 0;//0 - 100%
    /**
     * Milliseconds between frames, about 25 frames per second.
     */
    private int refreshDelay = 40;

    private Point waveOrigin;

    private Paint fillPaint;

    private Paint textPaint;

    private Path wavePath;
    private RectF waveRect;

    public WaveButtonView(Context context) {
        super(context);
        initPaints(context);
    }

    public WaveButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    private void initPaints(Context context) {
        wavePath = new Path();
        waveRect = new RectF();

        //Fill Paint
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.parseColor("#d1ffffff"));


        //text paint
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(dpToPx(20));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // EXACTLY and AT_MOST take the size the parent offers; UNSPECIFIED falls back to 400 px.
        width = measureSize(400, widthMeasureSpec);
        height = measureSize(400, heightMeasureSpec);
        setMeasuredDimension(width, height);

        // Starts the wave 4 * waveHeight (280 px) above the top. The point is rebuilt on every
        // measure, so a new layout restarts the wave's phase.
        waveOrigin = new Point(0, -waveHeight * 4);
    }

    private int measureSize(int defaultSize, int measureSpec) {
        int result = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.EXACTLY:
            case MeasureSpec.AT_MOST:
                result = specSize;
                break;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setPadding(20, 20, 20, 20);
        clipToRoundRect(canvas);

        drawWave(canvas);
        drawLabel(canvas);

        postInvalidateDelayed(refreshDelay);
    }

    private void clipToRoundRect(Canvas canvas) {
        Path path = new Path();
        waveRect.set(0, 0, width, height);
        // A corner radius of half the height turns both ends into semicircles; everything drawn
        // later stays inside this shape.
        path.addRoundRect(waveRect, height / 2.0f, height / 2.0f, Path.Direction.CW);
        canvas.clipPath(path);
    }

    private void drawWave(Canvas canvas) {
        //draw wave
        canvas.drawColor(Color.parseColor("#FFFFD201"));
        // Maps progress to the wave's x position; for example, 40 on a 400 px wide view gives x =
        // 160.
        waveOrigin.x = (int) (((double) progress / 100) * (double) width);

        //start point of wave
        wavePath.moveTo(waveOrigin.x, waveOrigin.y);
        // Eight quadratic segments, each 2 * waveHeight (140 px) tall, with control points at the
        // segment midpoints (offset 1, 3, 5 and so on). The control points swing alternately 15 px
        // left and right, giving a sine-like edge 1120 px long starting from the origin.
        for (int i = 1, offset = 1; i <= 8; i++) {
            if (i % 2 == 0) {
                wavePath.quadTo(waveOrigin.x + waveAmplitude, waveOrigin.y + waveHeight * offset, waveOrigin.x, waveOrigin.y + waveHeight * 2 * i);
            } else {
                wavePath.quadTo(waveOrigin.x - waveAmplitude, waveOrigin.y + waveHeight * offset, waveOrigin.x, waveOrigin.y + waveHeight * 2 * i);
            }
            offset += 2;

        }
        // Closes the shape through the bottom-left and top-left corners, so the whole area left of
        // the wave is filled.
        wavePath.lineTo(waveOrigin.x, height);
        wavePath.lineTo(0, height);
        wavePath.lineTo(0, 0);
        wavePath.lineTo(waveOrigin.x, waveOrigin.y);

        wavePath.close();

        canvas.drawPath(wavePath, fillPaint);
        // The path is reset after drawing so the next frame does not add to this one's segments.
        wavePath.reset();

        // Moves the wave 7 px down per frame. From -280 it goes through -273 and onward to -7; the
        // next step would reach 0, so y returns to -280.
        if (waveOrigin.y + waveStep >= 0) {
            waveOrigin.y = -waveHeight * 4;//reset
        } else {
            waveOrigin.y += waveStep;
        }
    }

    private void drawLabel(Canvas canvas) {
        //drawLabel
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float top = fontMetrics.top;
        float bottom = fontMetrics.bottom;
        // Centres the text's top-to-bottom box vertically. For example, height 100, top -40 and
        // bottom 10 give 50 + 20 - 5 = 65.
        int baseline = (int) (height / 2 - top / 2 - bottom / 2);
        canvas.drawText("TURN ON", width / 2, baseline, textPaint);
    }

    /**
     * Clamps to 0 to 100 (150 becomes 100, -5 becomes 0) and triggers a redraw.
     */
    public void setProgress(int progress) {
        if (progress > 100) {
            progress = 100;
        }
        if (progress < 0) {
            progress = 0;
        }

        this.progress = progress;
        invalidate();
    }

    /**
     * Clamps the current value first, then animates linearly from it to the target over the given
     * milliseconds. Each step goes through setProgress, which also clamps a target that is out of
     * range.
     */
    public void animateProgress(int progress, int duration) {
        if (this.progress > 100) {
            this.progress = 100;
        }
        if (this.progress < 0) {
            this.progress = 0;
        }

        ValueAnimator valueAnimator = ValueAnimator.ofInt(this.progress, progress);
        valueAnimator.setDuration(duration);
        valueAnimator.setTarget(this.progress);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((int) animation.getAnimatedValue());
            }
        });
        valueAnimator.start();
    }

    /**
     * Color.parseColor throws IllegalArgumentException for strings it cannot parse. Only the wave
     * fill changes; the background colour in drawWave stays fixed.
     */
    public void setColor(String color) {
        fillPaint.setColor(Color.parseColor(color));
        invalidate();
    }

    private int dpToPx(float dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
