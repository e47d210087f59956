package com.tm.mdr.flash.light.jonfetti;

/**
 * Abstract class representing a particle system behavior
 */
public abstract class Behavior {

    /**
     * Update the behavior.
     *
     * @param dt
     *            the time step of this update.
     */
    abstract void update(float dt);

    /**
     * Check if the behavior has finished.
     *
     * @return true if the behavior has finished.
     */
    abstract boolean isFinished();
}
