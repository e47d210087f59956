/*
 * Shows a panel, removed through the WindowManager, that slides up and plays a Lottie animation
 * while its background fades between two colors. It then shrinks the animation toward the top-left
 * corner and, if a native ad has arrived, slides an ad pad into view. The constructor inflates the
 * layout, starts the slide-in and, once enough earlier shows are recorded in preferences, starts
 * an ad load. Three flags shared by the animation callbacks and the ad listener order these
 * events: canClose gates close(), adLoaded picks the collapse variant, and slideDone lets a late
 * ad be revealed on arrival.
 */
package mobi.melvono.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import internal.monetization.AdStats;
import internal.monetization.common.utils.PrefUtils;
import internal.monetization.analytics.AnalyticsModuleHandler;
import internal.monetization.protecteye.ProtectEyeManager;
import internal.monetization.page.AdPage;
import mobi.melvono.R;
import mobi.melvono.config.ConfigHelper;
import mobi.melvono.nad.AdError;
import mobi.melvono.nad.AdLoader;
import mobi.melvono.nad.NativeAd;

@android.common.log.LogTag(tag = "ProtectContralCloseView")
public class ProtectEyeCloseView extends RelativeLayout {
    /**
     * Passed into every AdStats extra; it stays null unless a caller sets it.
     */
    public String trackingTag = null;
    /**
     * Built at class initialization, so it posts to the looper of the thread that first loads the
     * class. It is used to delay the corner move by 100 ms.
     */
    private static Handler mainHandler = new Handler();
    private Context context;
    private WindowManager windowManager;
    private RelativeLayout mainLayout;
    private LottieAnimationView lottieView;
    private TextView closeText;
    private ImageView adDefaultImage;
    private RelativeLayout adPad;
    private FrameLayout adContainer;
    private View outsideView;
    /**
     * Set when the Lottie animation ends or an ad load fails; until then close() does nothing.
     */
    private boolean canClose = false;
    /**
     * Set only at the end of collapseIntoCorner's move, never by collapseWithAd.
     */
    private boolean slideDone = false;
    private boolean adLoaded = false;

    public ProtectEyeCloseView(Context context) {
        super(context);
        initialize(context);
    }

    private void initialize(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        LayoutInflater.from(this.context).inflate(R.layout.monsdk_protecteye_contral_close, this);
        outsideView = findViewById(R.id.monsdk_protecteye_contral_close_outside);
        mainLayout = findViewById(R.id.monsdk_protecteye_contral_close_main);
        lottieView = findViewById(R.id.monsdk_protecteye_contral_close_lottie);
        closeText = findViewById(R.id.monsdk_protecteye_contral_close_text);
        adPad = findViewById(R.id.monsdk_protecteye_contral_close_ad_pad);
        adContainer = findViewById(R.id.monsdk_protecteye_contral_close_ad_container);
        adDefaultImage = findViewById(R.id.monsdk_protecteye_contral_close_ad_default);

        outsideView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        animateSlideIn();

        // 显示次数达到配置值后才加载广告
        int firstShowCount = PrefUtils.getInstance().get(context,
                "pref_protecteye", "first_show_count", 0);

        // The counter is read before onAttachedToWindow bumps it for this show, so it counts
        // earlier shows only. With a minimum of 3, the ad is first requested on the fourth show.
        if(firstShowCount >= ConfigHelper.getAdMinShowCount(AnalyticsModuleHandler.getConfig())) {
            loadAd();
        }
    }

    private void animateSlideIn() {
        final RelativeLayout.LayoutParams params = (LayoutParams) mainLayout.getLayoutParams();
        // Animates the panel's bottom margin from -300 dp to 0, mutating and reapplying the same
        // params on every frame. The Lottie sequence starts only when this ends.
        ValueAnimator animator = ValueAnimator.ofInt(dpToPx(-300), 0);
        animator.setDuration(450);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.bottomMargin = (int) animation.getAnimatedValue();
                mainLayout.setLayoutParams(params);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                playCloseAnimation();
            }
        });

        animator.start();
    }

    private void playCloseAnimation() {
        lottieView.setAnimation("protecteye_off.json");
        lottieView.setImageAssetsFolder("protecteye_off_img/");
        // Playback stops at 92 percent of the composition and runs at 0.8 times normal speed.
        lottieView.setMaxProgress(0.92f);
        lottieView.setSpeed(0.8f);

        final ValueAnimator colorAnimator;
        // API 21 以下没有 ofArgb，使用自定义的颜色插值
        if (Build.VERSION.SDK_INT < 21) {
            colorAnimator = ValueAnimator.ofObject(new ColorEvaluator(),
                    Color.parseColor("#fdd130"), Color.parseColor("#9baeff"));
        } else {
            colorAnimator = ValueAnimator.ofArgb(Color.parseColor("#fdd130"), Color.parseColor("#9baeff"));
        }
        // The 2800 ms fade is started by the Lottie start callback, so the color and the animation
        // begin together.
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int color = (int) animation.getAnimatedValue();
                mainLayout.setBackgroundColor(color);
            }
        });
        colorAnimator.setDuration(2800);

        lottieView.addAnimatorListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                colorAnimator.start();
                ProtectEyeManager.getInstance(context).markShown();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // adLoaded is read here and again when the corner move ends. An ad arriving later
                // is shown by revealAdPad, at that end or, once slideDone is set, on its arrival.
                canClose = true;
                if(adLoaded) {
                    collapseWithAd();
                }else {
                    collapseIntoCorner();
                }
            }
        });

        lottieView.playAnimation();
    }

    private void collapseIntoCorner() {
        final AnimatorSet set = new AnimatorSet();
        // A centered pivot keeps the shrunk animation centered in its old bounds before the move.
        lottieView.setPivotX(lottieView.getWidth() / 2f);
        lottieView.setPivotY(lottieView.getHeight() / 2f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(lottieView, "scaleX", 1.0f, 0.37f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(lottieView, "scaleY", 1.0f, 0.37f);
        set.setInterpolator(new LinearInterpolator());
        set.setDuration(240);
        set.playTogether(scaleX, scaleY);

        final AnimatorSet moveSet = new AnimatorSet();
        // With a centered pivot and scale 0.37, the shrunk left edge sits at left + 0.315 * width.
        // Shifting by left + 0.33 * width puts that edge 0.015 * width past the parent's left
        // edge. For left 40 and width 300, the shift is -139 px; the vertical case is the same.
        int x = (int) (lottieView.getLeft() + (lottieView.getWidth() * 0.33f));
        int y = (int) (lottieView.getTop() + (lottieView.getHeight() * 0.33f));
        ObjectAnimator translationX = ObjectAnimator.ofFloat(lottieView, "translationX", 0, -x);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(lottieView, "translationY", 0, -y);
        ObjectAnimator closeTextAlpha = ObjectAnimator.ofFloat(closeText, "alpha", 0, 1);
        // The placeholder image fades in here; revealAdPad later fades it out again.
        ObjectAnimator adDefaultAlpha = ObjectAnimator.ofFloat(adDefaultImage, "alpha", 0, 1);

        moveSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                slideDone = true;
                // An ad that arrived during the shrink or the move is revealed now.
                if (adLoaded) {
                    revealAdPad();
                }
            }
        });
        moveSet.setDuration(300);
        moveSet.playTogether(translationX, translationY, closeTextAlpha, adDefaultAlpha);

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The move starts 100 ms after the shrink ends, posted through mainHandler rather
                // than chained in the same set.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        moveSet.start();
                    }
                }, 100);
            }
        });

        set.start();
    }

    private void revealAdPad() {
        AnimatorSet set = new AnimatorSet();
        // The placeholder fades out while rising 100 dp, and the pad's bottom margin runs from
        // -240 dp to 0. All three share 450 ms with deceleration.
        ObjectAnimator adDefaultAlpha = ObjectAnimator.ofFloat(adDefaultImage, "alpha", 1, 0);
        ObjectAnimator adDefaultTranslationY = ObjectAnimator.ofFloat(adDefaultImage, "translationY", 0, -dpToPx(100));

        final LayoutParams params = (LayoutParams) adPad.getLayoutParams();
        ValueAnimator animator = ValueAnimator.ofInt(dpToPx(-240f), 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                params.bottomMargin = value;
                adPad.setLayoutParams(params);
            }
        });

        set.setDuration(450);
        set.setInterpolator(new DecelerateInterpolator());
        set.playTogether(adDefaultAlpha, adDefaultTranslationY, animator);
        set.start();
    }

    private void collapseWithAd() {
        // Runs the same shrink and corner move as collapseIntoCorner. Here the ad pad slides in
        // during the move instead of the placeholder fading in, and slideDone is never set.
        final AnimatorSet set = new AnimatorSet();
        lottieView.setPivotX(lottieView.getWidth() / 2f);
        lottieView.setPivotY(lottieView.getHeight() / 2f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(lottieView, "scaleX", 1.0f, 0.37f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(lottieView, "scaleY", 1.0f, 0.37f);
        set.setInterpolator(new LinearInterpolator());
        set.setDuration(240);
        set.playTogether(scaleX, scaleY);

        final AnimatorSet moveSet = new AnimatorSet();
        int x = (int) (lottieView.getLeft() + (lottieView.getWidth() * 0.33f));
        int y = (int) (lottieView.getTop() + (lottieView.getHeight() * 0.33f));
        ObjectAnimator translationX = ObjectAnimator.ofFloat(lottieView, "translationX", 0, -x);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(lottieView, "translationY", 0, -y);
        ObjectAnimator closeTextAlpha = ObjectAnimator.ofFloat(closeText, "alpha", 0, 1);

        // The pad's margin animation belongs to moveSet, so the ad arrives in step with the 300 ms
        // corner move.
        final RelativeLayout.LayoutParams params = (LayoutParams) adPad.getLayoutParams();
        ValueAnimator animator = ValueAnimator.ofInt(dpToPx(-240f), 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int bottomMargin = (int) animation.getAnimatedValue();
                params.bottomMargin = bottomMargin;
                adPad.setLayoutParams(params);
            }
        });
        moveSet.setDuration(300);
        moveSet.playTogether(translationX, translationY, closeTextAlpha, animator);

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mainHandler.postDelayed(new Runnable() {
                    public void run() {
                        moveSet.start();
                    }
                }, 100);
            }
        });

        set.start();
    }

    private void loadAd() {
        // This placement id keys the listener registry, the loader and every tracking event, and
        // onDetachedFromWindow unregisters it.
        String pid = "10111";
        // The listener is registered before the load starts, and the loader fetches it back from
        // the registry by id.
        internal.monetization.ads.AdLoader.register(pid, new AdLoader.AdLoadListener() {
            @Override
            public void onError(AdError adError) {
                android.common.log.Logger.log("loadAd onError: " + adError.getMessage());
                AdStats.trackAdEvent("error", "10111", AdPage.createExtra(trackingTag, adError.getMessage(), null));
                // A failed load lets the panel be closed at once, even while the Lottie animation
                // still plays.
                adLoaded = false;
                canClose = true;
            }

            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                AdStats.trackAdEvent("success", "10111", AdPage.createExtra(trackingTag, null, null));
                // The pad is revealed here only if the corner move already finished. Otherwise
                // the move's end reveals it, or collapseWithAd shows it when the Lottie animation
                // ends.
                nativeAd.show(adContainer);
                adLoaded = true;
                if (slideDone) {
                    revealAdPad();
                }
            }

            @Override
            public void onAdClicked() {
                AdStats.trackAdEvent("click", "10111", AdPage.createExtra(trackingTag, null, null));
                // A click closes the panel only if canClose is already set.
                close();
            }
        });
        AdStats.trackAdEvent("start", "10111", AdPage.createExtra(trackingTag, null, null));

        // Requests one ad, rendered with the given ad-area layout.
        AdLoader loader = new AdLoader(getContext(), pid, R.layout.monsdk_protecteye_ad_area);
        loader.setAdListener(internal.monetization.ads.AdLoader.getListener(pid));
        loader.load(1);
    }

    public void close() {
        // Taps before canClose is set are ignored. viewShowing is cleared before removeView, so it
        // stays false even if removal throws, as removeView does for a view the manager does not
        // hold.
        if (canClose) {
            try {
                // 关闭后重置状态
                ProtectEyeManager.getInstance(context).viewShowing=false;
                windowManager.removeView(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AdStats.trackViewShow(getClass().getSimpleName(), "10111", AdPage.createExtra(trackingTag, null, null));
        // Both branches store count + 1: 0 becomes 1 through put, and 4 becomes 5 through edit and
        // apply.
        int count = PrefUtils.getInstance().get(context, "pref_protecteye", "first_show_count", 0);
        if (count == 0) {
            PrefUtils.getInstance().put(context, "pref_protecteye", "first_show_count", 1);
        } else {
            PrefUtils.getInstance().edit(context, "pref_protecteye").put("first_show_count", ++count).apply();
        }
        android.common.log.Logger.log("onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AdStats.trackViewHide(getClass().getSimpleName(), "10111", AdPage.createExtra(trackingTag, null, null));
        android.common.log.Logger.log("onDetachedFromWindow");
        // Detaching drops the listener registered under the placement id used in the reports.
        internal.monetization.ads.AdLoader.unregister("10111");
    }

    private int dpToPx(float dp) {
        // Adding 0.5 rounds positive values to the nearest pixel, but the cast truncates toward
        // zero. At density 2.0, 300 dp gives 600 while -300 dp gives -599.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class ColorEvaluator implements TypeEvaluator {
        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            // Splits each ARGB int into four 8-bit channels, then blends each channel linearly and
            // truncates toward zero.
            int startInt = (int) startValue;
            int startA = (startInt >> 24) & 0xff;
            int startR = (startInt >> 16) & 0xff;
            int startG = (startInt >> 8) & 0xff;
            int startB = startInt & 0xff;

            int endInt = (int) endValue;
            int endA = (endInt >> 24) & 0xff;
            int endR = (endInt >> 16) & 0xff;
            int endG = (endInt >> 8) & 0xff;
            int endB = endInt & 0xff;

            // For the red channel at fraction 0.5, 0xfd (253) to 0x9b (155) gives 253 +
            // (int)(-49.0) = 204. For fractions in [0, 1] each channel stays within 0 to 255, so
            // the shifted parts never overlap.
            return (startA + (int)(fraction * (endA - startA))) << 24 |
                    (startR + (int)(fraction * (endR - startR))) << 16 |
                    (startG + (int)(fraction * (endG - startG))) << 8 |
                    (startB + (int)(fraction * (endB - startB)));
        }
    }
}
