/*
 * Runs a timed full-screen overlay in three stages, started by the first layout pass: an intro
 * Lottie animation, then a transition animation, then a result panel with a native ad and a
 * countdown ring. Each stage starts the next from an animation end callback: playFirstAnimation,
 * then playTransitionAnimation, then showResult, which also calls loadAd. Every exit goes through
 * closeImmediately, which calls the owner's listener: a tap or swipe on the top area (depending on
 * the configured close mode), an ad click, or the countdown ending without an ad click. The
 * session id is created on attach and sent with view and ad stats. The ad listener registered for
 * slot "10002" is unregistered on detach.
 */
package mobi.melvono.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import internal.monetization.AdStats;
import internal.monetization.ads.AdLoader;
import internal.monetization.common.utils.PrefUtils;
import internal.monetization.common.utils.ScreenUtils;
import internal.monetization.page.AdPage;
import internal.monetization.tracker.CleanerTracker;

import mobi.melvono.AutoShowConfig;
import mobi.melvono.CountdownDrawable;
import mobi.melvono.R;
import mobi.melvono.nad.AdError;
import mobi.melvono.nad.NativeAd;

@android.common.log.LogTag(tag = "AutoShowView")
public class AutoShowView extends RelativeLayout {
    private AutoShowCloseListener closeListener;
    private Context context;
    private AutoShowConfig config;

    /**
     * Set again from the clock on each attach and passed in the stats extras of view and ad
     * events, so the events of one showing share a value.
     */
    public String sessionId = null;
    /**
     * Set by an ad click, which closes at once; the countdown end checks it so it does not send a
     * second close with a different reason.
     */
    private boolean adClicked = false;

    private RelativeLayout layoutRoot;
    private RelativeLayout resultView;

    private LottieAnimationView firstAnimation;
    private LottieAnimationView transitionAnimation;
    private LottieAnimationView guideAnimation;
    private ImageView countDownImage;
    private RelativeLayout topLayer;
    private View topBottomView;
    private FrameLayout adContainer;
    private TextView guideText;
    /**
     * Scaled system touch slop in pixels: a gesture that stays under it on both axes is a tap,
     * anything else is a swipe.
     */
    private int touchSlop;

    private CountdownDrawable countDownDrawable;

    /**
     * Last pointer position, recorded on down and on move. The up or cancel event's own position
     * is never read, so a release is judged by the last move.
     */
    private float touchRawX;
    private float touchRawY;
    private float touchDownRawX;
    private float touchDownRawY;

    public AutoShowView(Context context, AutoShowConfig config, AutoShowCloseListener closeListener) {
        super(context);
        this.context = context;
        this.config = config;
        this.closeListener = closeListener;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.monsdk_autoshow_layout, this);
        layoutRoot = (RelativeLayout) this.findViewById(R.id.monsdk_autoshow_layout_root);
        resultView = (RelativeLayout) this.findViewById(R.id.monsdk_autoshow_result);
        transitionAnimation = (LottieAnimationView) this.findViewById(R.id.monsdk_autoshow_lottie_transition);
        firstAnimation = (LottieAnimationView) this.findViewById(R.id.monsdk_autoshow_lottie_first);
        guideAnimation = (LottieAnimationView) this.findViewById(R.id.monsdk_autoshow_guide);
        topLayer = this.findViewById(R.id.monsdk_autoshow_top_layer);
        topBottomView = this.findViewById(R.id.monsdk_autoshow_top_bottom);
        countDownImage = this.findViewById(R.id.monsdk_autoshow_result_count_down);
        adContainer = this.findViewById(R.id.monsdk_autoshow_result_ad_container);
        guideText = (TextView) this.findViewById(R.id.monsdk_autoshow_guide_text);

        firstAnimation.setAnimation("first.json");
        firstAnimation.setImageAssetsFolder("first_img/");

        transitionAnimation.setAnimation("trans.json");
        transitionAnimation.setImageAssetsFolder("trans_img/");

        guideAnimation.setAnimation("guide.json");
        guideAnimation.setImageAssetsFolder("guide_img/");
        guideAnimation.loop(true);

        // Ring drawable for the result countdown; showResult animates its "progress" and
        // "showNumber" properties.
        countDownDrawable = new CountdownDrawable(dpToPx(2),
                Color.parseColor("#E8EFEC"),
                Color.parseColor("#00ffffff"),
                Color.parseColor("#E8EFEC"),
                5,
                Color.WHITE);
        countDownImage.setImageDrawable(countDownDrawable);
        firstAnimation.setClickable(true);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Read once at build time, so the touch handler keeps the mode that was in force when the
        // view was created.
        final int closeMode = AutoShowConfig.ConfigHelper.getCloseMode(config);
        // Only the top area reacts to touch. Mode 0 closes on a tap and mode 1 closes on a swipe;
        // any other mode ignores both.
        topBottomView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownRawX = event.getRawX();
                        touchDownRawY = event.getRawY();
                        touchRawX = event.getRawX();
                        touchRawY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        touchRawX = event.getRawX();
                        touchRawY = event.getRawY();
                        if (Math.abs(touchDownRawX - touchRawX) < touchSlop &&
                                !(Math.abs(touchDownRawY - touchRawY) < touchSlop)) {
                        }

                        break;
                    }
                    // Up and cancel both end the gesture. Example with slop 16: down at (100,500)
                    // and last move at (105,420) gives dx 5 and dy 80, so it is a swipe and closes
                    // only in mode 1.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        if (Math.abs(touchDownRawX - touchRawX) < touchSlop &&
                                Math.abs(touchDownRawY - touchRawY) < touchSlop) {
                            if (closeMode == 0) {
                                closeImmediately("close_by_click");
                            }
                        } else {
                            if (closeMode == 1) {
                                closeImmediately("close_by_swipe");
                            }
                        }
                        break;
                    }
                }
                // Consuming every event, including the down, keeps the rest of the gesture coming
                // to this listener.
                return true;
            }
        });

        // When the device has a navigation bar, the content is lifted by the bar's height so the
        // bottom of the panel stays visible.
        if (ScreenUtils.hasNavigationBar(context)) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutRoot.getLayoutParams();
            layoutParams.bottomMargin = ScreenUtils.getNavigationBarHeight(context);
            layoutRoot.setLayoutParams(layoutParams);
        }

        // Waits for the first layout so measured sizes exist. The listener removes itself at once,
        // so the text adjustment and the animation sequence happen only once.
        layoutRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                //Adjust text position
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) guideText.getLayoutParams();
                // guideAnimation's height is only known after layout. Its half becomes the bottom
                // margin of the guide text.
                layoutParams.bottomMargin = guideAnimation.getHeight() / 2;
                guideText.setLayoutParams(layoutParams);

                playFirstAnimation();
            }
        });
    }

    /**
     * The listener is attached before playback starts so that onAnimationStart is not missed. The
     * end of this animation is the only trigger for the transition stage.
     */
    private void playFirstAnimation() {
        firstAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (AutoShowConfig.ConfigHelper.getCloseMode(config) == 1) {//1 slide up
                    // The guide is shown while the stored count is at most 3, and the count grows
                    // on every start in mode 1. Counts 0 to 3 show it, so it appears on the first
                    // four runs; at count 4 it is hidden and 5 is stored.
                    int guideCount = PrefUtils.getInstance().get(context, "pref_autoshow", "autoshow_guide_count", 0);
                    if (guideCount <= 3) {
                        guideAnimation.setVisibility(VISIBLE);
                        guideText.setVisibility(VISIBLE);
                        topLayer.setBackgroundColor(Color.parseColor("#46000000"));

                        guideAnimation.playAnimation();
                    }

                    if (guideCount == 0) {
                        PrefUtils.getInstance().put(context, "pref_autoshow", "autoshow_guide_count", 1);
                    } else {
                        PrefUtils.getInstance().edit(context, "pref_autoshow").put("autoshow_guide_count", guideCount + 1).apply();
                    }
                }

                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                playTransitionAnimation();
                super.onAnimationEnd(animation);
            }
        });
        firstAnimation.playAnimation();
    }

    /**
     * Makes the transition view visible and fades its alpha to 1 over 120 ms. Its Lottie playback
     * starts only when the fade ends, and the end of that playback triggers showResult.
     */
    private void playTransitionAnimation() {
        transitionAnimation.setVisibility(VISIBLE);
        transitionAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                showResult();
                super.onAnimationEnd(animation);
            }
        });
        transitionAnimation.animate()
                .alpha(1)
                .setInterpolator(new LinearInterpolator())
                .setDuration(120)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        try {
                            // The top layer is removed once the fade begins. If removal throws,
                            // hiding it with GONE gives the same visual result.
                            layoutRoot.removeView(topLayer);
                        } catch (Exception e) {
                            topLayer.setVisibility(GONE);
                            e.printStackTrace();
                        }
                        super.onAnimationStart(animation);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        AdStats.trackTransitionEnd();
                        transitionAnimation.playAnimation();
                    }
                })
                .start();
    }

    /**
     * Shows the result panel and starts the ad load before the 460 ms cross-fade. The countdown
     * set is built here but only started when the cross-fade ends, so the ring is not already
     * counting while the panel is still fading in.
     */
    private void showResult() {
        resultView.setVisibility(VISIBLE);
        loadAd();

        final AnimatorSet animatorSet = new AnimatorSet();
        long countdownTime = AutoShowConfig.ConfigHelper.getCountDownTime(config);
        // Whole seconds for the number shown in the ring. With 5500 ms, the number counts 5 down
        // to 0 while the ring drains from 1 to 0 over the full 5500 ms.
        int countDownShowNumber = (int) (countdownTime / 1000);
        ObjectAnimator progressAnimator = ObjectAnimator.ofFloat(countDownDrawable, "progress", 1f, 0f);
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Auto-close only applies when no ad click has already closed the view.
                if (!adClicked) {
                    closeImmediately("close_by_result_auto_disable");
                }
                super.onAnimationEnd(animation);
            }
        });
        ObjectAnimator numberAnimator = ObjectAnimator.ofInt(countDownDrawable, "showNumber", countDownShowNumber, 0);
        animatorSet.playTogether(progressAnimator, numberAnimator);
        animatorSet.setDuration(countdownTime);
        animatorSet.setInterpolator(new LinearInterpolator());

        // Cross-fade: the transition fades out while the result panel fades in, both linear over
        // 460 ms.
        final AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new LinearInterpolator());
        set.setDuration(460);
        set.playTogether(ObjectAnimator.ofFloat(transitionAnimation, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(resultView, "alpha", 0f, 1f));
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    // Removing the finished transition view frees it. If removal throws, hiding it
                    // with GONE is the fallback.
                    layoutRoot.removeView(transitionAnimation);
                } catch (Exception e) {
                    transitionAnimation.setVisibility(GONE);
                    e.printStackTrace();
                }
                animatorSet.start();
                super.onAnimationEnd(animation);
            }
        });
        AdStats.trackResultShow();
        set.start();
    }

    private void loadAd() {
        // The callbacks are registered under slot "10002" first, because the native loader below
        // fetches its listener by that same id. The registration is cleared in
        // onDetachedFromWindow.
        AdLoader.register("10002", new mobi.melvono.nad.AdLoader.AdLoadListener() {
            @Override
            public void onError(AdError error) {
                android.common.log.Logger.log("loadAd onError: " + error.getMessage());
                AdStats.trackAdEvent("error", "10002", AdPage.createExtra(sessionId, error.getMessage(), null));
            }

            @Override
            public void onAdLoaded(NativeAd ad) {
                AdStats.trackAdEvent("success", "10002", AdPage.createExtra(sessionId, null, null));
                // The loaded ad is shown inside adContainer in the result panel.
                ad.show(adContainer);
            }

            @Override
            public void onAdClicked() {
                adClicked = true;
                AdStats.trackAdEvent("click", "10002", AdPage.createExtra(sessionId, null, null));
                // An ad click closes immediately with its own reason; adClicked keeps the
                // countdown end from closing again.
                closeImmediately("close_by_ad_click");
            }
        });

        // The "start" event is tracked before load is called, so it is always sent ahead of that
        // load's success or error.
        AdStats.trackAdEvent("start", "10002", AdPage.createExtra(sessionId, null, null));

        Context context = getContext();
        mobi.melvono.nad.AdLoader adLoader = new mobi.melvono.nad.AdLoader(context, "10002", R.layout.monsdk_autoshow_ad);
        adLoader.setAdListener(AdLoader.getListener("10002"));
        adLoader.load(1);
    }

    /**
     * Notifies the owner only while the view has a parent and a listener exists. If the owner
     * removes the view, later calls do nothing. Exceptions are logged and swallowed. trackClose
     * runs after onClose, so a throwing listener leaves the close untracked.
     */
    public void closeImmediately(String reason) {
        android.common.log.Logger.log("closeImmediate, reason: " + reason);
        try {
            if (getParent() != null && closeListener != null) {
                closeListener.onClose();
                AdStats.trackClose(reason);
            }
        } catch (final Exception e) {
            android.common.log.Logger.logError("closeImmediate failed");
            e.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new session id for each attach, set before trackViewShow so that call and the ad
        // events of this showing carry it.
        sessionId = Long.toString(System.currentTimeMillis());
        CleanerTracker.track(context, "AutoShow", "fn_autoshow");
        AdStats.trackViewShow(getClass().getSimpleName(), "10002", AdPage.createExtra(sessionId, null, null));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the slot "10002" listener registered in loadAd before the detach is tracked.
        AdLoader.unregister("10002");
        AdStats.trackViewHide(getClass().getSimpleName(), "10002", AdPage.createExtra(sessionId, null, null));
        super.onDetachedFromWindow();
    }

    /**
     * Rounds to the nearest pixel; for example, 2 dp at density 2.75 gives 5.5 + 0.5 = 6.
     */
    private int dpToPx(float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Implemented by the owner; called from closeImmediately, and expected to take the view away.
     */
    public interface AutoShowCloseListener {
        void onClose();
    }
}
