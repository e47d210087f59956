/*
 * Adds nothing to ScrollView; it has only the inflation constructor, so it is created from layout
 * XML.
 */
package com.tm.mdr.flash.light.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The home screen's scroll area.
 */
public class ObservableScrollView extends ScrollView {
    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
