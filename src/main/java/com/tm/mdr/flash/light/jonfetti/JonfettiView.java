/*
 * A plain View with only the inflation constructor, so it is created from layout XML or with an
 * AttributeSet.
 */
package com.tm.mdr.flash.light.jonfetti;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The view confetti emitters report to.
 */
public class JonfettiView extends View {
    public JonfettiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
