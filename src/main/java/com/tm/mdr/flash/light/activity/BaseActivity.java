/*
 * Template for every screen: subclasses supply the layout and the view wiring, and the fixed order
 * in onCreate means initViews finds the content view already set.
 */
package com.tm.mdr.flash.light.activity;

import android.os.Bundle;

/**
 * Base of the app's screens: onCreate sets the content view, then wires the views.
 */
public abstract class BaseActivity extends android.support.v7.app.AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupContentView(savedInstanceState);
        initViews(savedInstanceState);
    }

    protected abstract void setupContentView(Bundle savedInstanceState);

    public abstract void initViews(Bundle savedInstanceState);
}
