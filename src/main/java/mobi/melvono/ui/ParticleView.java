/*
 * Draws a looping stream of bitmap particles that fly in straight lines from random points toward
 * the view's center. Attaching to a window starts an endlessly repeating linear animator, and
 * every animator update invalidates the view. Each onDraw then reads the current progress, detects
 * a restart when progress falls, spawns a particle and draws the live ones. Each particle stores
 * the progress at which it was born, and its position is interpolated from that moment to the end
 * of the cycle.
 */
package mobi.melvono.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import mobi.melvono.R;

public class ParticleView extends View {

    private boolean initialized = false;
    private Context context;
    private Random random;
    private List<Particle> particles;
    private Paint paint;
    private Bitmap bitmap;
    private Matrix matrix;
    private int frameCounter = 0;

    /**
     * Progress seen by the previous draw. A smaller value in the next draw means the animator has
     * restarted its cycle.
     */
    private float lastProgress;
    private ValueAnimator animator;

    public ParticleView(Context context) {
        super(context);
        initialize(context);
    }

    private void initialize(Context context) {
        this.context = context;
        this.particles = new ArrayList<>();
        this.random = new Random();
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.monsdk_ram_rocket_result_point);
        matrix = new Matrix();
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        createAnimator(3000).start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling fires the listener added in createAnimator, which clears the particles and
        // redraws. onDraw then returns early because the animator is no longer started.
        if(animator != null && (animator.isRunning() || animator.isStarted())) {
            animator.cancel();
        }
    }

    // 每 10 帧生成一个粒子
    private boolean shouldSpawn() {
        // Returns true on every tenth call: calls one to nine raise the counter from 0 to 9, and
        // the tenth sees 9, resets it and spawns. onDraw tests progress first, so the counter only
        // advances while progress is below 0.95.
        boolean shouldSpawn = false;
        if (frameCounter >= 9) {
            frameCounter = 0;
            shouldSpawn = true;
        } else {
            frameCounter++;
        }
        return shouldSpawn;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator == null || !animator.isStarted()) {
            return;
        }
        float progress = (Float) animator.getAnimatedValue();
        // With RESTART the value jumps from 0.97 back to 0.1, so the old particles are dropped and
        // each cycle starts empty.
        if (progress < lastProgress) {
            lastProgress = 0f;
            particles.clear();
        }

        if (progress < 0.95f && shouldSpawn()) {
            Particle particle = createParticle(progress);
            particles.add(particle);
        }

        for (Particle particle : particles) {
            paint.setAlpha(particle.alpha);
            // 粒子从起点沿直线飞向中心
            float currentX = (((particle.endX * (progress - particle.startProgress)) + (particle.startX * (1 - progress))) / (1 - particle.startProgress));
            float currentY = (((particle.endY * (progress - particle.startProgress)) + (particle.startY * (1 - progress))) / (1 - particle.startProgress));
            float distance = (float) Math.sqrt(Math.abs(currentX - particle.endX) * Math.abs(currentX - particle.endX) + Math.abs(
                    currentY - particle.endY) * Math.abs(currentY - particle.endY));
            // Particles within twice the bitmap width of the center are not drawn, so they vanish
            // before arriving.
            if (distance > bitmap.getWidth() * 2) {
                matrix.setTranslate(currentX, currentY);
                matrix.preScale(particle.scale, particle.scale);
                canvas.drawBitmap(bitmap, matrix, paint);
            }
        }
        lastProgress = progress;
    }

    public ValueAnimator createAnimator(long duration) {
        // The range never reaches 1, and spawning stops at 0.95, so the divisor 1 - startProgress
        // in onDraw stays above 0.05.
        animator = ValueAnimator.ofFloat(0.1f, 0.97f).setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                particles.clear();
                invalidate();
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);

        return animator;
    }

    private Particle createParticle(float progress) {
        Particle particle = new Particle();
        // nextInt(36) yields 0 to 35, so alpha lies in 220 to 255.
        particle.alpha = 220 + random.nextInt(36);
        particle.offsetX = nextRandomSymmetric() * (getWidth() / 2);
        particle.offsetY = nextRandomSymmetric() * (getHeight() / 2);
        particle.endX = getWidth() / 2;
        particle.endY = getHeight() / 2;
        particle.startX = particle.endX - particle.offsetX;
        particle.startY = particle.endY - particle.offsetY;
        particle.scale = 0.5f + random.nextFloat() / 2;
        particle.speedX = 1f + random.nextFloat() / 5;
        particle.speedY = 1f + random.nextFloat() / 5;
        particle.startProgress = progress;
        return particle;
    }

    private float nextRandomSymmetric() {
        // nextFloat is in [0, 1), so f starts in [-0.5, 0.5). An exact 0 is drawn again, and
        // doubling gives a nonzero value in [-1, 1).
        float f = random.nextFloat() - 0.5f;

        while (f == 0) {
            f = random.nextFloat() - 0.5f;
        }
        return f * 2;
    }

    class Particle {
        int alpha;
        float offsetX;
        float offsetY;
        float startX;
        float startY;
        float endX;
        float endY;
        float scale;
        float speedX;
        float speedY;
        float startProgress;
    }
}
