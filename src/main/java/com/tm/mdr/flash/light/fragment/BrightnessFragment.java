package com.tm.mdr.flash.light.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Base for pages that keep a window brightness value and write it back when shown. Subclasses
 * supply the content view and wire views in initViews, which runs after the brightness is read.
 */
public abstract class BrightnessFragment extends Fragment {
    protected  float savedBrightness;
    protected boolean userVisible;
    private android.support.v7.app.AppCompatActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return this.createContentView(inflater, container, savedInstanceState);
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.activity = (android.support.v7.app.AppCompatActivity)this.getActivity();
        this.applyViewState(view, this.useBrightnessOverride());
        if(this.activity != null) {
            // Remember the window brightness so it can be restored when the page becomes visible again.
            this.savedBrightness = this.getActivity().getWindow().getAttributes().screenBrightness;
        }

        this.initViews(view);
    }

    protected abstract void initViews(View rootView);

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected boolean useBrightnessOverride() {
        return true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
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
        if(this.getActivity() != null && this.getActivity().getWindow() != null) {
            WindowManager.LayoutParams lp = this.getActivity().getWindow().getAttributes();
            lp.screenBrightness = this.savedBrightness;
            this.getActivity().getWindow().setAttributes(lp);
        }

    }

    private void applyViewState(View view, boolean override) {
    }
}
