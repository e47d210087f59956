package com.tm.mdr.flash.light.fragment;

import android.os.Bundle;
import android.support.v4.app.h;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Base for pages that keep a window brightness value and write it back when shown. Subclasses
 * supply the content view and wire views in initViews, which runs after the brightness is read.
 */
public abstract class BrightnessFragment extends h {
    protected  float savedBrightness;
    protected boolean userVisible;
    private android.support.v7.app.c activity;

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return this.createContentView(inflater, container, savedInstanceState);
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        this.activity = (android.support.v7.app.c)this.l();
        this.applyViewState(view, this.useBrightnessOverride());
        if(this.activity != null) {
            // Remember the window brightness so it can be restored when the page becomes visible again.
            this.savedBrightness = this.l().getWindow().getAttributes().screenBrightness;
        }

        this.initViews(view);
    }

    protected abstract void initViews(View rootView);

    @Override
    public void e() {
        super.e();
    }

    @Override
    public void v() {
        super.v();
    }

    @Override
    public void w() {
        super.w();
    }

    @Override
    public void f() {
        super.f();
    }

    @Override
    public void g() {
        super.g();
    }

    @Override
    public void x() {
        super.x();
    }

    protected boolean useBrightnessOverride() {
        return true;
    }

    @Override
    public void d(boolean isVisibleToUser) {
        super.d(isVisibleToUser);
        // userVisible mirrors the last flag passed in. Brightness is written back only when the
        // flag turns true.
        if(!isVisibleToUser) {
            this.userVisible = false;
        } else {
            this.userVisible = true;
            this.applyBrightness();
        }

    }

    /**
     * Runs only when a window exists, also while the page is being hidden, so the level it puts
     * back then reaches the window. The full attribute set is read, changed and set again,
     * because setAttributes applies the whole parameter object.
     */
    protected void applyBrightness() {
        if(this.l() != null && this.l().getWindow() != null) {
            WindowManager.LayoutParams lp = this.l().getWindow().getAttributes();
            lp.screenBrightness = this.savedBrightness;
            this.l().getWindow().setAttributes(lp);
        }

    }

    private void applyViewState(View view, boolean override) {
    }
}
