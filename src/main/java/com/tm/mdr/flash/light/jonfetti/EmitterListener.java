/*
 * Callback receiving a JonfettiView, an Emitter and an integer particle count.
 */
package com.tm.mdr.flash.light.jonfetti;

public interface EmitterListener {
    void onEmit(JonfettiView jonfettiView, Emitter emitter, int particles);
}
