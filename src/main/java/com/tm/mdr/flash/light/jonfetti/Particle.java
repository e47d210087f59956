/*
 * Moves, spins and fades one particle each frame, then draws it as an oval or a rectangle. Forces
 * given to applyForce build up its acceleration. updateAndDraw advances the physics before
 * drawing, and isDead turns true once alpha reaches zero so the owner can remove the particle.
 */
package com.tm.mdr.flash.light.jonfetti;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.Random;

/**
 * A class to represent all the properties and behaviors of a particle.
 * 
 */
public class Particle {

    private Vector location;
    private Vector velocity;
    private Vector acceleration;
    private int alpha = 255;
    private Paint paint;
    private float mass = 5;
    private float baseWidth = 0;
    private float speed = 1;
    private float rotation = 0;
    private float currentWidth = baseWidth;
    private RectF bounds = new RectF();
    private float fallSpeed = 60;
    /**
     * A value of zero or below makes every update fade the particle; a positive value is first
     * counted down in milliseconds.
     */
    private long lifetime = -1;
    private boolean fadeOut = true;
    private int shape;
    private int sizeDp = 12;

    private Particle() {
        // Random rate in [0.29d, 1.16d) for screen density d, so 0.58 up to 2.32 at density 2; it
        // drives both spin and narrowing.
        speed = .29f * Resources.getSystem().getDisplayMetrics().density + (new Random()).nextFloat() * (3*.29f * Resources.getSystem().getDisplayMetrics().density);
        velocity = new Vector(0, 0);
        acceleration = new Vector(0, 0);
        baseWidth = sizeDp * Resources.getSystem().getDisplayMetrics().density;
        currentWidth = baseWidth;
    }

    public boolean isDead() {
        return alpha <= 0;
    }

    public void applyForce(Vector force) {
        // Works on a copy so the caller's vector, which is shared by all particles of a system,
        // stays unchanged.
        Vector copy = force.copy();
        copy.divide(mass);
        acceleration.add(copy);
    }

    public void updateAndDraw(Canvas canvas, float dt) {
        updatePhysics(dt);
        draw(canvas);
    }

    private void updatePhysics(float dt) {
        velocity.add(acceleration);
        Vector scaleBy = velocity.copy();
        // Position moves by velocity times fallSpeed times dt, while velocity takes the whole
        // acceleration without dt.
        scaleBy.scale(fallSpeed * dt);
        location.add(scaleBy);
        if (lifetime <= 0) {
            fade(dt);
        } else {
            lifetime -= 1000 * dt;
        }
        rotation += speed * dt * fallSpeed;
        if (rotation >= 360) rotation = 0;
        currentWidth -= speed * dt * fallSpeed;
        if (currentWidth < 0) {
            currentWidth = baseWidth;
        }
    }

    private void fade(float dt) {
        if (fadeOut) {
            // The test uses the float step but the decrement truncates: dt 0.016 and fallSpeed 60
            // give 4.8, so alpha drops by 4.
            if (alpha - 5 * dt * fallSpeed < 0) {
                alpha = 0;
            } else {
                alpha -= (int) (5 * dt * fallSpeed);
            }
        } else {
            alpha = 0;
        }
    }

    private void draw(Canvas canvas) {
        if (location.getY() > canvas.getHeight()) {
            // Zeroing lifetime makes the next update take the fade branch.
            lifetime = 0;
            return;
        } else if (location.getX() > canvas.getWidth() || location.getX() + getBaseWidth() < 0 || location.getY() + getBaseWidth() < 0) {
            return;
        }
        float longDim = baseWidth - currentWidth + location.getX();
        float shortDim = location.getX() + currentWidth;
        // Swaps the edges so left is not past right: baseWidth 36, currentWidth 10 and x 100 give
        // 126 and 110, which become 110 and 126.
        if (longDim > shortDim) {
            float half = longDim + shortDim;
            shortDim = half - shortDim;
            longDim = half - shortDim;
        }
        paint.setAlpha(alpha);
        bounds.set(longDim, location.getY(), shortDim, location.getY() + getBaseWidth());
        canvas.save();
        canvas.rotate(rotation, bounds.centerX(), bounds.centerY());
        switch (shape) {
            case 101: // oval shape
                canvas.drawOval(bounds, paint);
                break;
            default:
                canvas.drawRect(bounds, paint);
                break;
        }
        canvas.restore();
    }

    private float getBaseWidth() {
        return baseWidth;
    }
}
