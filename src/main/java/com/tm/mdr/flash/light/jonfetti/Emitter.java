/*
 * Wraps a ParticleSystem and reports finished exactly when that system does.
 */
package com.tm.mdr.flash.light.jonfetti;

public class Emitter {
    public ParticleSystem system;

    public boolean isFinished() {
        return system.isFinished();
    }
}
