/*
 * Redeclaring onAnimationEnd abstract forces subclasses to implement it, while start, cancel and
 * repeat keep the adapter's empty bodies.
 */
package com.tm.mdr.flash.light.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * An animator listener for callers that only care about the end.
 */
public abstract class AnimatorEndListener extends AnimatorListenerAdapter {
    @Override
    public abstract void onAnimationEnd(Animator animation);
}
