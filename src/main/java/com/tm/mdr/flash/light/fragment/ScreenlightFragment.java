/*
 * Shows a screen-light page where ScreenlightView reports a level through onBrightnessChanged.
 * That callback stores the level in the inherited savedBrightness, calls applyBrightness() and
 * picks one of three lightIcon drawables by level band. The level is kept in PrefStore under
 * "screen_light_brightness_key": createContentView reads it with a 0.68 default, and it is written
 * back when the page is hidden or its view is destroyed while shown. A first-run flag shows a hint
 * with a bouncing arrow once. TCAgent page start and page end calls are paired across onResume,
 * onHiddenChanged and onDestroyView.
 */
package com.tm.mdr.flash.light.fragment;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.arfa.flashlight.R;
import com.norvetra.analytics.FlashEvents;
import com.flashcall.app.lib.core.config.AppUrls;
import com.flashcall.app.lib.core.common.StatusManager;
import com.flashkit.core.base.lib.util.DeviceUtils;
import com.sdktool.jdn.plugin.prefs.PrefStore;
import com.tendcloud.tenddata.TCAgent;
import com.tm.mdr.flash.light.BaseHolder;
import com.tm.mdr.flash.light.view.ScreenlightView;
import org.greenrobot.eventbus.EventBus;

public class ScreenlightFragment extends BrightnessFragment implements ScreenlightView.BrightnessListener {
    private ImageView lightIcon;
    private ImageView arrowIcon;
    private RelativeLayout hintLayout;
    private PrefStore prefs;
    /**
     * True until the hint has been shown once. It is read in createContentView and consumed in
     * initViews.
     */
    private boolean firstCreate;
    public int radius;
    private int centerX;
    private int centerY;
    private int maxX;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.b1, container, false);
        prefs = StatusManager.getInstance().getPrefStore();
        firstCreate = prefs.getBoolean("screen_light_first_create", true);
        savedBrightness = prefs.getFloat("screen_light_brightness_key", 0.68f);
        // The listener removes itself on its first call, so the geometry is computed once, after
        // lightIcon has been laid out; before layout its edges would all read 0. radius is the
        // screen diagonal: 1080x1920 gives sqrt(1166400 + 3686400), which is about 2202.
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                v.removeOnLayoutChangeListener(this);
                centerX = (lightIcon.getRight() - lightIcon.getLeft()) / 2;
                centerY = (lightIcon.getBottom() - lightIcon.getTop()) / 2 + DeviceUtils.dpToPx(getContext(),24);
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                radius = (int)Math.sqrt(metrics.heightPixels*metrics.heightPixels + metrics.widthPixels*metrics.widthPixels);
                maxX = metrics.widthPixels - centerX;
            }
        });
        applyBrightness();
        return view;
    }

    @Override
    protected void initViews(View contentView) {
        ScreenlightView screenlightView = (ScreenlightView)contentView.findViewById(R.id.hi);
        hintLayout = (RelativeLayout) contentView.findViewById(R.id.hk);
        lightIcon = (ImageView) contentView.findViewById(R.id.hj);
        arrowIcon = (ImageView) contentView.findViewById(R.id.hl);
        // initViews uses prefs and firstCreate, so createContentView must have run first. The flag
        // is written false straight away, so later creations leave hintLayout as the layout
        // declares it.
        if (firstCreate) {
            hintLayout.setVisibility(View.VISIBLE);
            // post defers the animation until arrowIcon is attached. It then moves 30dp up over
            // 200 ms and reverses without end.
            arrowIcon.post(new Runnable() {
                @Override
                public void run() {
                    TranslateAnimation animation = new TranslateAnimation(0,0,0,-DeviceUtils.dpToPx(getContext(),30));
                    animation.setDuration(200);
                    animation.setRepeatMode(Animation.REVERSE);
                    animation.setRepeatCount(Animation.INFINITE);
                    arrowIcon.startAnimation(animation);
                }
            });
            prefs.edit().putBoolean("screen_light_first_create", false).apply();
        }
        // The listener is registered before the stored level is pushed into the view.
        screenlightView.setmBrightness(this);
        screenlightView.setLevel(savedBrightness);
    }

    @Override
    public void onBrightnessChanged(float value) {
        savedBrightness = value;
        applyBrightness();
        // Any level change hides the first-run hint.
        hintLayout.setVisibility(View.GONE);
        // Icon bands are above 0.4 for i1, above 0.1 up to 0.4 for hj, and 0.1 or below for hk, so
        // 0.4 picks hj. The same bands are repeated in onHiddenChanged(false) and must stay in step.
        if(value > 0.4f) {
            lightIcon.setImageResource(R.drawable.i1);
        }
        else if(value > 0.1f && value <=0.4f){
            lightIcon.setImageResource(R.drawable.hj);
        }
        else {
            lightIcon.setImageResource(R.drawable.hk);
        }
    }

    /**
     * 进行统计
     */
    @Override
    public void onResume() {
        super.onResume();
        // Runs only when isVisible() holds. The page start here is ended in onDestroyView() or
        // onHiddenChanged(true) under the same page name.
        if(isVisible()){
            FlashEvents.reportBrightpageShow();
            AppUrls.fragmentTag = "screenlightFragment";

            TCAgent.onPageStart(getActivity(),"screenlightFragment");
            EventBus.getDefault().post(new BaseHolder());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden){
            // The user's level is saved before savedBrightness is overwritten with 0.68, so the
            // reset does not lose it. For example, 0.25 is stored and the default is applied; on
            // show the reload gives 0.25 again and the hj icon.
            prefs.edit().putFloat("screen_light_brightness_key", savedBrightness).apply();
            savedBrightness = 0.68f;
            applyBrightness();

            TCAgent.onPageEnd(getActivity(),"screenlightFragment");
        }
        else{
            FlashEvents.reportBrightpageShow();
            TCAgent.onPageStart(getActivity(),"screenlightFragment");
            EventBus.getDefault().post(new BaseHolder());

            // Reloads what onHiddenChanged(true) saved, since savedBrightness was reset to 0.68 on hide.
            savedBrightness = prefs.getFloat("screen_light_brightness_key", 0.68f);
            if(savedBrightness > 0.4f) {
                lightIcon.setImageResource(R.drawable.i1);
            }
            else if(savedBrightness > 0.1f && savedBrightness <=0.4f){
                lightIcon.setImageResource(R.drawable.hj);
            }
            else {
                lightIcon.setImageResource(R.drawable.hk);
            }
            applyBrightness();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // While hidden, savedBrightness holds the default and onHiddenChanged(true) has stored the user's level
        // and ended the page.
        if(!isHidden()) {
            prefs.edit().putFloat("screen_light_brightness_key", savedBrightness).apply();
            TCAgent.onPageEnd(getActivity(),"screenlightFragment");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleHint) {
        super.setUserVisibleHint(isVisibleHint);
    }
}
