package com.tm.mdr.flash.light.jonfetti;

import android.graphics.Canvas;

import java.util.ArrayList;

public class ParticleSystem {

    private ArrayList<Particle> particles;
    private Vector gravity;
    private Behavior behavior;

    /**
     * Draws all particles and updates the system.
     *
     * @param canvas the canvas to draw on
     * @param dt     the time step
     */
    public void drawParticles(Canvas canvas, float dt) {
        behavior.update(dt);
        // Walking backwards lets remove(i) drop a dead particle without skipping the next one.
        for (int i = particles.size() - 1; i >= 0; i--) {
            Particle p = particles.get(i);
            // Gravity is applied each frame, before the update, and adds to the acceleration that
            // particle keeps.
            p.applyForce(gravity);
            p.updateAndDraw(canvas, dt);
            if (p.isDead()) {
                particles.remove(i);
            }
        }
    }

    public boolean isFinished() {
        return behavior.isFinished() && particles.size() == 0;
    }
}
