/*
 * Shows an overlay panel that asks the user to switch protect-eye mode on, then runs a chained
 * animation sequence after the turn-on button is tapped. The constructor inflates the layout,
 * slides the main panel in and, once this view has been shown enough times, starts an ad load. A
 * tap runs startTurnOnAnimation: the Lottie view grows to the panel centre and plays; at its
 * midpoint showGuide fades in the title, clouds and toggle and turns the mode on; at its end one
 * of two return animations moves it back, chosen by adLoaded. The ad callbacks and the return
 * animations share adLoaded and protectedStateReached to decide when slideAdIn runs. Attach and
 * detach bump two show counters in preferences, track the view, and resume or pause the arrow
 * pulse.
 */
package mobi.melvono.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import internal.monetization.AdStats;
import internal.monetization.ads.AdLoader;
import internal.monetization.common.utils.PrefUtils;
import internal.monetization.analytics.AnalyticsModuleHandler;
import internal.monetization.protecteye.ProtectEyeManager;
import internal.monetization.page.AdPage;
import internal.monetization.tracker.CleanerTracker;
import mobi.melvono.R;
import mobi.melvono.config.ConfigHelper;
import mobi.melvono.nad.AdError;
import mobi.melvono.nad.NativeAd;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Built only from a Context and expected to sit in a window of that context's WindowManager,
 * because dismiss removes it from there; the attach and detach hooks do the counting, tracking and
 * animator upkeep.
 */
@android.common.log.LogTag(tag = "ProtectContralOpenView")
public class ProtectContralOpenView extends RelativeLayout {

    /**
     * Kept for the PrefUtils and ProtectEyeManager calls made from listeners after construction.
     */
    private Context context;
    /**
     * Used only by dismiss to take this view out of its window.
     */
    private WindowManager windowManager;
    private View outsideView;
    private RelativeLayout mainLayout;
    private LinearLayout guideLayout;
    /**
     * Tinted on every frame of colorAnimator, which gives the pulsing arrow.
     */
    private AppCompatImageView arrowView;
    /**
     * Its click starts the whole turn-on sequence; it is made unclickable on the first tap so the
     * chain cannot start twice.
     */
    private WaveButtonView turnOnButton;
    private LottieAnimationView lottieView;
    private LinearLayout titleLayout;
    private TextView titleView;
    private ImageView cloud1View;
    private ImageView cloud2View;
    /**
     * Set off at setup whatever the real mode is; showGuide flips it on when its fade-in ends.
     */
    private ToggleButton toggleButton;
    /**
     * Placeholder for the ad: faded in by the return without an ad, then faded and lifted out by
     * slideAdIn.
     */
    private ImageView defaultAdView;
    /**
     * Parent of the ad; its bottom margin is animated from -240 dp to 0 to bring the ad into view.
     */
    private RelativeLayout adPadLayout;
    private FrameLayout adContainer;
    /**
     * Centring translation of the Lottie view, stored when the turn-on animation starts.
     */
    private int offsetX;
    private int offsetY;
    /**
     * May stay null; it is passed as-is to every AdPage.createExtra call.
     */
    public String trackingId = null;

    /**
     * Set only when the slide-in ends; until then dismiss does nothing.
     */
    private boolean mainShown = false;
    /**
     * Set only at the end of the return without an ad.
     */
    private boolean protectedStateReached = false;
    /**
     * Read when the Lottie animation ends to choose the return animation, and when the return
     * without an ad ends.
     */
    private boolean adLoaded = false;

    public ProtectContralOpenView(Context context) {
        super(context);
        setupViews(context);
    }

    private void setupViews(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Sent once per constructed view, before anything is shown.
        CleanerTracker.track(context, "protecteye", "fn_protecteye");

        // Inflating with this view as root attaches the layout's children here, so the
        // findViewById calls below resolve against them.
        LayoutInflater.from(this.context).inflate(R.layout.monsdk_protecteye_contral_open, this);
        adPadLayout = (RelativeLayout) findViewById(R.id.monsdk_protecteye_contral_open_ad_pad);
        adContainer = (FrameLayout) findViewById(R.id.monsdk_protecteye_contral_open_ad_container);
        outsideView = findViewById(R.id.monsdk_protecteye_contral_open_outside);
        mainLayout = (RelativeLayout) findViewById(R.id.monsdk_protecteye_contral_open_main);
        guideLayout = (LinearLayout) findViewById(R.id.monsdk_protecteye_contral_open_guide);
        arrowView = (AppCompatImageView) findViewById(R.id.monsdk_protecteye_contral_open_arrow);
        turnOnButton = (WaveButtonView) findViewById(R.id.monsdk_protecteye_contral_open_turn_on);
        lottieView = (LottieAnimationView) findViewById(R.id.monsdk_protecteye_contral_open_lottie);
        titleLayout = (LinearLayout) findViewById(R.id.monsdk_protecteye_contral_open_title_linear);
        titleView = (TextView) findViewById(R.id.monsdk_protecteye_contral_open_title);
        cloud1View = (ImageView) findViewById(R.id.monsdk_protecteye_contral_open_cloud1);
        cloud2View = (ImageView) findViewById(R.id.monsdk_protecteye_contral_open_cloud2);
        toggleButton = (ToggleButton) findViewById(R.id.monsdk_protecteye_contral_open_toggle);
        toggleButton.setToggleOn(false);
        defaultAdView = (ImageView) findViewById(R.id.monsdk_protecteye_contral_open_ad_default);

        // Moves the first cloud left and the second right by 35 dp, so each sits off its laid-out
        // spot until the later animations.
        cloud1View.setTranslationX(dpToPx(-35f));
        cloud2View.setTranslationX(dpToPx(35f));

        // With the pivot at the top-left corner, the 0.35 scale shrinks the view toward that
        // corner, so its top-left stays put and the centring maths in startTurnOnAnimation can use
        // the unscaled size.
        lottieView.setPivotX(0);
        lottieView.setPivotY(0);
        lottieView.setAnimation("protecteye_on.json");
        lottieView.setImageAssetsFolder("protecteye_on_img/");
        // Playback starts from 35% progress; the midpoint check in startTurnOnAnimation waits for
        // 0.5 within what is left.
        lottieView.setMinProgress(0.35f);
        lottieView.setScaleX(0.35f);
        lottieView.setScaleY(0.35f);

        // The counter is bumped in onAttachedToWindow, which runs after this constructor, so this
        // reads the count from before the current show. With a minimum of 2, the first show reads
        // 0 and the second 1, so no ad loads; the third reads 2 and loads one.
        int firstShowCount = PrefUtils.getInstance().get(this.context, "pref_protecteye", "first_show_count", 0);
        if (firstShowCount >= ConfigHelper.getAdMinShowCount(AnalyticsModuleHandler.getConfig())) {
            loadAd();
        }

        // ValueAnimator.ofArgb exists only from API 21, so older devices use ofObject with the
        // local ArgbEvaluator to blend the same two colours.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), Color.parseColor("#ffffffff"), Color.parseColor("#fff6f61f"));
        } else {
            colorAnimator = ValueAnimator.ofArgb(Color.parseColor("#ffffffff"), Color.parseColor("#fff6f61f"));
        }
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                ImageViewCompat.setImageTintList(arrowView, ColorStateList.valueOf(value));
            }
        });
        // A 1200 ms run that reverses and repeats forever, so the tint swings back and forth until
        // paused; it is started only when slideMainIn ends.
        colorAnimator.setDuration(1200);
        colorAnimator.setRepeatMode(ValueAnimator.REVERSE);
        colorAnimator.setRepeatCount(ValueAnimator.INFINITE);

        // Must follow the creation of colorAnimator, because the slide-in's end listener starts
        // it.
        slideMainIn();

        toggleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the toggle's own state first, then reads that new state to turn the mode
                // on or off, so the mode follows what the toggle now shows.
                toggleButton.onClick(null);
                if (!toggleButton.isToggleOn()) {
                    ProtectEyeManager.getInstance(context).turnOff();
                } else {
                    ProtectEyeManager.getInstance(context).turnOn();
                }
            }
        });
        turnOnButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdStats.trackTurnOnClick();
                // Cleared before the animation so a second tap during the chain cannot start
                // another one.
                turnOnButton.setClickable(false);
                startTurnOnAnimation();
            }
        });
        outsideView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Fades the guide and title out while the Lottie view moves from its top-left spot to the
     * panel centre and scales from 0.35 to 1; when that set ends the Lottie animation plays, and
     * its update and end listeners drive the rest of the sequence.
     */
    private void startTurnOnAnimation() {
        ObjectAnimator guideAnimator = ObjectAnimator.ofFloat(guideLayout, "alpha", 1f, 0f);
        guideAnimator.setInterpolator(new DecelerateInterpolator());
        guideAnimator.setDuration(200);
        guideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                guideLayout.setVisibility(View.GONE);
            }
        });

        ObjectAnimator titleAnimator = ObjectAnimator.ofFloat(titleLayout, "alpha", 1f, 0f);

        // Half the panel size minus half the unscaled Lottie size. For a 1000 x 800 panel and a
        // 400 x 400 Lottie view this gives 300 and 200, which centres the view when its pivot is
        // its top-left and its scale reaches 1. The sizes are read here, so the views must already
        // be laid out.
        final int transX = (int) ((mainLayout.getWidth() / 2f) - (lottieView.getWidth() / 2f));
        final int transY = (int) ((mainLayout.getHeight() / 2f) - (lottieView.getHeight() / 2f));
        // The same values are captured by the end listener below and passed to the return
        // animation, which moves the view back from them to 0.
        offsetX = transX;
        offsetY = transY;

        final AnimatorSet scaleAnimatorSet = new AnimatorSet();
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(lottieView, "translationX", 0, transX);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(lottieView, "translationY", 0, transY);
        ObjectAnimator scaleAnimatorX = ObjectAnimator.ofFloat(lottieView, "scaleX", 0.35f, 1f);
        ObjectAnimator scaleAnimatorY = ObjectAnimator.ofFloat(lottieView, "scaleY", 0.35f, 1f);
        // setDuration on an AnimatorSet replaces each child's duration, so guideAnimator's 200 ms
        // becomes 400 ms, and the set's linear interpolator likewise replaces its decelerate one.
        scaleAnimatorSet.setDuration(400);
        scaleAnimatorSet.setInterpolator(new LinearInterpolator());
        scaleAnimatorSet.playTogether(guideAnimator, animatorX, animatorY, scaleAnimatorX, scaleAnimatorY, titleAnimator);
        scaleAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Starts the Lottie playback only after the view has reached the centre at full
                // scale.
                lottieView.playAnimation();

            }
        });

        // Reveal the title, clouds and toggle once, when the Lottie animation reaches its midpoint.
        final boolean[] shown = {false};
        lottieView.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value = (float) animator.getAnimatedValue();
                // Rounding to two decimals lets a frame value such as 0.4987 count as exactly 0.5,
                // so the equality test can match at all; the flag keeps showGuide to a single
                // call.
                float progress = roundToTwoDecimals(value);
                if (progress == 0.5f && shown[0] == false) {
                    showGuide();
                    shown[0] = true;
                }
            }
        });
        shown[0] = false;
        // Runs when the Lottie playback finishes; adLoaded is read at that moment, so an ad that
        // arrives later is handled through protectedStateReached instead.
        lottieView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (adLoaded) {
                    animateToProtectedStateWithAd(transX, transY);
                } else {
                    animateToProtectedState(transX, transY);
                }
            }
        });
        scaleAnimatorSet.start();
    }

    /**
     * Return used when no ad has arrived yet: it moves the Lottie view back to its start and
     * shrinks it to 0.39, fades the button and clouds, moves the title, and fades in the
     * placeholder, all in one 450 ms set.
     */
    private void animateToProtectedState(int transX, int transY) {
        final AnimatorSet scaleAnimatorSet = new AnimatorSet();
        ObjectAnimator turnOnAnimator = ObjectAnimator.ofFloat(turnOnButton, "alpha", 1f, 0f);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(lottieView, "translationX", transX, 0f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(lottieView, "translationY", transY, 0f);
        ObjectAnimator scaleAnimatorX = ObjectAnimator.ofFloat(lottieView, "scaleX", 1f, 0.39f);
        ObjectAnimator scaleAnimatorY = ObjectAnimator.ofFloat(lottieView, "scaleY", 1f, 0.39f);
        ObjectAnimator c1Animator = ObjectAnimator.ofFloat(cloud1View, "alpha", 1f, 0f);
        ObjectAnimator c2Animator = ObjectAnimator.ofFloat(cloud2View, "alpha", 1f, 0f);
        titleView.setText("Under Protection mode");
        // The title's translation is its left and top taken away, plus 50 dp and 15 dp, so it ends
        // 50 dp from the parent's left and 15 dp from its top. With left 300 px at density 2, endX
        // is 300 - 100 = 200, and translating by -200 leaves it at 100 px. The 1.15 scale is
        // around the view's default centre pivot.
        int endX = titleView.getLeft() - dpToPx(50f);
        int endY = titleView.getTop() - dpToPx(15f);
        ObjectAnimator titleTranX = ObjectAnimator.ofFloat(titleView, "translationX", 0f, -endX);
        ObjectAnimator titleTranY = ObjectAnimator.ofFloat(titleView, "translationY", 0f, -endY);
        ObjectAnimator titleAnimatorX = ObjectAnimator.ofFloat(titleView, "scaleX", 1f, 1.15f);
        ObjectAnimator titleAnimatorY = ObjectAnimator.ofFloat(titleView, "scaleY", 1f, 1.15f);

        ObjectAnimator defaultAdAlphaAnimator = ObjectAnimator.ofFloat(defaultAdView, "alpha", 0f, 1f);

        scaleAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The faded views are set GONE so they take no touches or layout space afterwards.
                turnOnButton.setVisibility(GONE);
                cloud1View.setVisibility(GONE);
                cloud2View.setVisibility(GONE);
                protectedStateReached = true;
                // An ad that arrived during this return slides in now.
                if (adLoaded) {
                    slideAdIn();
                }
            }
        });
        scaleAnimatorSet.setDuration(450);
        scaleAnimatorSet.setInterpolator(new DecelerateInterpolator());
        scaleAnimatorSet.playTogether(turnOnAnimator, animatorX, animatorY, scaleAnimatorX, scaleAnimatorY, c1Animator, c2Animator
                , titleTranX, titleTranY, titleAnimatorX, titleAnimatorY, defaultAdAlphaAnimator);
        scaleAnimatorSet.start();
    }

    /**
     * Fades the placeholder out while lifting it 100 dp, and raises the ad pad from a -240 dp
     * bottom margin to 0, over 450 ms.
     */
    private void slideAdIn() {
        final AnimatorSet set = new AnimatorSet();
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(defaultAdView, "alpha", 1f, 0f);
        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(defaultAdView, "translationY", 0f, -dpToPx(100f));

        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adPadLayout.getLayoutParams();
        ValueAnimator va = ValueAnimator.ofInt(dpToPx(-240f), 0);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int value = (int) animation.getAnimatedValue();
                params.bottomMargin = value;
                // Changing the params object alone does not relayout; setting it back on each
                // frame makes the new margin take effect.
                adPadLayout.setLayoutParams(params);
            }
        });

        set.setDuration(450);
        set.setInterpolator(new DecelerateInterpolator());
        set.playTogether(alphaAnimator, translationYAnimator, va);
        set.start();
    }

    /**
     * Return used when the ad is already loaded: the same moves as animateToProtectedState, with a
     * 0.38 scale, no placeholder fade, and the ad pad slide folded into the same 450 ms set.
     */
    private void animateToProtectedStateWithAd(int transX, int transY) {
        final AnimatorSet scaleAnimatorSet = new AnimatorSet();
        ObjectAnimator turnOnAnimator = ObjectAnimator.ofFloat(turnOnButton, "alpha", 1f, 0f);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(lottieView, "translationX", transX, 0f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(lottieView, "translationY", transY, 0f);
        ObjectAnimator scaleAnimatorX = ObjectAnimator.ofFloat(lottieView, "scaleX", 1f, 0.38f);
        ObjectAnimator scaleAnimatorY = ObjectAnimator.ofFloat(lottieView, "scaleY", 1f, 0.38f);
        ObjectAnimator c1Animator = ObjectAnimator.ofFloat(cloud1View, "alpha", 1f, 0f);
        ObjectAnimator c2Animator = ObjectAnimator.ofFloat(cloud2View, "alpha", 1f, 0f);
        titleView.setText("Under Protection mode");
        int endX = titleView.getLeft() - dpToPx(50f);
        int endY = titleView.getTop() - dpToPx(15f);
        ObjectAnimator titleTranX = ObjectAnimator.ofFloat(titleView, "translationX", 0f, -endX);
        ObjectAnimator titleTranY = ObjectAnimator.ofFloat(titleView, "translationY", 0f, -endY);
        ObjectAnimator titleAnimatorX = ObjectAnimator.ofFloat(titleView, "scaleX", 1f, 1.15f);
        ObjectAnimator titleAnimatorY = ObjectAnimator.ofFloat(titleView, "scaleY", 1f, 1.15f);

        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adPadLayout.getLayoutParams();
        ValueAnimator va = ValueAnimator.ofInt(dpToPx(-240f), 0);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int value = (int) animation.getAnimatedValue();
                params.bottomMargin = value;
                adPadLayout.setLayoutParams(params);
            }
        });

        scaleAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                turnOnButton.setVisibility(GONE);
                cloud1View.setVisibility(GONE);
                cloud2View.setVisibility(GONE);
            }
        });
        scaleAnimatorSet.setDuration(450);
        scaleAnimatorSet.setInterpolator(new DecelerateInterpolator());
        scaleAnimatorSet.playTogether(turnOnAnimator, animatorX, animatorY, scaleAnimatorX, scaleAnimatorY, c1Animator, c2Animator
                , titleTranX, titleTranY, titleAnimatorX, titleAnimatorY, va);
        scaleAnimatorSet.start();
    }

    /**
     * Runs once, at the Lottie midpoint: it fades in the title, clouds and toggle over 200 ms,
     * blends the panel background between two colours and fills the button's progress to 100 over
     * 1200 ms, and turns the mode on directly.
     */
    private void showGuide() {
        final AnimatorSet groupAnimatorSet = new AnimatorSet();
        ObjectAnimator titleAnimator = ObjectAnimator.ofFloat(titleView, "alpha", 0, 1f);
        ObjectAnimator c1Animator = ObjectAnimator.ofFloat(cloud1View, "alpha", 0f, 1f);
        ObjectAnimator c2Animator = ObjectAnimator.ofFloat(cloud2View, "alpha", 0f, 1f);
        ObjectAnimator toggleAlphaAnimator = ObjectAnimator.ofFloat(toggleButton, "alpha", 0f, 1f);

        groupAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Flips the toggle on to match the mode, which was turned on below before this
                // fade-in ends.
                toggleButton.onClick(null);
            }
        });
        groupAnimatorSet.setInterpolator(new LinearInterpolator());
        groupAnimatorSet.setDuration(200);
        groupAnimatorSet.playTogether(titleAnimator, c1Animator, c2Animator, toggleAlphaAnimator);

        ValueAnimator backgroundAnimator;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            backgroundAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), Color.parseColor("#9baeff"), Color.parseColor("#fdd130"));
        } else {
            backgroundAnimator = ValueAnimator.ofArgb(Color.parseColor("#9baeff"), Color.parseColor("#fdd130"));
        }
        backgroundAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int value = (int) animation.getAnimatedValue();
                mainLayout.setBackgroundColor(value);
            }
        });
        backgroundAnimator.setDuration(1200);
        turnOnButton.animateProgress(100, 1200);
        ProtectEyeManager.getInstance(context).turnOn();
        backgroundAnimator.start();

        groupAnimatorSet.start();

        // The guide counter was already bumped on attach, so this count includes the current show.
        // With a maximum of 3, shows one to three read 1 to 3 and display the guide, and the
        // fourth reads 4 and skips it.
        int showGuideCount = PrefUtils.getInstance().get(context, "pref_protecteye", "guide_show_count", 0);
        if (showGuideCount <= ConfigHelper.getGuideMaxShowCount(AnalyticsModuleHandler.getConfig())) {
            ProtectEyeManager.getInstance(context).showGuide();
        }
    }

    /**
     * Raises the main panel's bottom margin from -300 dp to 0 over 450 ms, rebuilding the layout
     * on each frame, then starts the arrow pulse and allows dismiss.
     */
    private void slideMainIn() {
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
        ValueAnimator va = ValueAnimator.ofInt(dpToPx(-300f), 0);
        va.setDuration(450);
        va.setInterpolator(new DecelerateInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int value = (int) animation.getAnimatedValue();
                params.bottomMargin = value;
                mainLayout.setLayoutParams(params);
            }
        });

        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                colorAnimator.start();
                mainShown = true;
            }
        });

        va.start();
    }

    /**
     * Created in setupViews before slideMainIn runs, and started, paused and resumed by the
     * slide-in end, detach and attach.
     */
    ValueAnimator colorAnimator;

    /**
     * Flips only the toggle's own state; unlike the toggle's click listener, it makes no
     * ProtectEyeManager call here.
     */
    public void clickToggle() {
        toggleButton.onClick(null);
    }

    /**
     * Does nothing until the slide-in has finished. It clears the manager's viewShowing flag
     * before removing the view; removeView throws when the view is not in the window, such as on a
     * second dismiss, and that exception is printed and dropped.
     */
    public void dismiss() {
        if (mainShown) {
            try {
                ProtectEyeManager.getInstance(context).viewShowing = false;
                windowManager.removeView(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers the load callback under the key "10111", tracks the load start, then builds a
     * loader for the same key that renders into the given ad layout, hands it the listener fetched
     * for that key, and asks for 1 ad.
     */
    private void loadAd() {
        mobi.melvono.nad.AdLoader.AdLoadListener callback = new mobi.melvono.nad.AdLoader.AdLoadListener() {
            @Override
            public void onError(AdError error) {
                android.common.log.Logger.log("loadAd onError: " + error.getMessage());
                AdStats.trackAdEvent("error", "10111", AdPage.createExtra(trackingId, error.getMessage(), null));
                // Keeps the no-ad path, so the Lottie end picks animateToProtectedState and the
                // placeholder stays.
                ProtectContralOpenView.this.adLoaded = false;
            }

            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                AdStats.trackAdEvent("success", "10111", AdPage.createExtra(trackingId, null, null));
                // The ad is rendered into adContainer before the flag is set; its pad is still at
                // a -240 dp margin until one of the slides raises it.
                nativeAd.show(adContainer);
                ProtectContralOpenView.this.adLoaded = true;
                // The ad can arrive before, during or after the return animation. If it arrives
                // before, adLoaded selects animateToProtectedStateWithAd. If it arrives during it,
                // the return's end runs slideAdIn; if after, slideAdIn runs here.
                // protectedStateReached is set only on the path without an ad, so slideAdIn never
                // runs twice.
                if (ProtectContralOpenView.this.protectedStateReached) {
                    slideAdIn();
                }
            }

            @Override
            public void onAdClicked() {
                AdStats.trackAdEvent("click", "10111", AdPage.createExtra(trackingId, null, null));
                // Closing the overlay follows every ad click, after the click is tracked.
                dismiss();
            }
        };
        AdLoader.register("10111", callback);
        AdStats.trackAdEvent("start", "10111", AdPage.createExtra(trackingId, null, null));

        Context context = getContext();
        mobi.melvono.nad.AdLoader adLoader = new mobi.melvono.nad.AdLoader(context, "10111", R.layout.monsdk_protecteye_ad_area);
        adLoader.setAdListener(AdLoader.getListener("10111"));
        adLoader.load(1);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, so re-adding the same view to a window counts as another show.
        AdStats.trackViewShow(this.getClass().getSimpleName(), "10111", AdPage.createExtra(trackingId, null, null));

        int firstShowCount = PrefUtils.getInstance().get(context, "pref_protecteye", "first_show_count", 0);
        // Both branches store the old count plus one; a count of 0 is written as 1 through put,
        // any other count through an edit that is applied.
        if (firstShowCount == 0) {
            PrefUtils.getInstance().put(context, "pref_protecteye", "first_show_count", 1);
        } else {
            PrefUtils.getInstance().edit(context, "pref_protecteye").put("first_show_count", firstShowCount + 1).apply();
        }

        int showGuideCount = PrefUtils.getInstance().get(context, "pref_protecteye", "guide_show_count", 0);
        // Same bump-by-one as above, for the counter that showGuide compares against its maximum.
        if (showGuideCount == 0) {
            PrefUtils.getInstance().put(context, "pref_protecteye", "guide_show_count", 1);
        } else {
            PrefUtils.getInstance().edit(context, "pref_protecteye").put("guide_show_count", showGuideCount + 1).apply();
        }

        // Picks up the arrow pulse that the last detach paused; does nothing on the first attach.
        colorAnimator.resume();
        android.common.log.Logger.log("onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AdStats.trackViewHide(this.getClass().getSimpleName(), "10111", AdPage.createExtra(trackingId, null, null));

        android.common.log.Logger.log("onDetachedFromWindow");
        // The endless pulse would otherwise run on and hold this view after it leaves the window.
        colorAnimator.pause();

        // Drops the callback loadAd registered under the same key; this also runs when loadAd was
        // never called.
        AdLoader.unregister("10111");
    }

    /**
     * Adding 0.5 before the cast rounds positive values to the nearest pixel, but the cast
     * truncates toward zero, so negatives round up: at density 2, -35 dp gives -70 + 0.5 = -69.5,
     * which becomes -69.
     */
    private int dpToPx(float dp) {
        float px = getResources().getDisplayMetrics().density * dp;
        return (int) (px + 0.5f);
    }

    /**
     * Formats with a '.' separator in every locale, because Float.valueOf accepts only '.'; a ','
     * from another locale would make the parse throw. For 0.5 the pattern gives ".50", which
     * parses back to 0.5.
     */
    private float roundToTwoDecimals(float value) {
        DecimalFormat twoDForm = new DecimalFormat("#.00");
        twoDForm.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
        return Float.valueOf(twoDForm.format(value));
    }

    // Interpolates ARGB colors on API levels without ValueAnimator.ofArgb.
    private class ArgbEvaluator implements TypeEvaluator {
        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            // Each colour is split into its four 8-bit channels by shifting and masking, each
            // channel is blended linearly, and the channels are packed back. For a channel going
            // from 255 to 31 at fraction 0.5, the result is 255 + (int) (-112) = 143.
            int startInt = (Integer) startValue;
            int startA = (startInt >> 24) & 0xff;
            int startR = (startInt >> 16) & 0xff;
            int startG = (startInt >> 8) & 0xff;
            int startB = (startInt) & 0xff;

            int endInt = (Integer) endValue;
            int endA = (endInt >> 24) & 0xff;
            int endR = (endInt >> 16) & 0xff;
            int endG = (endInt >> 8) & 0xff;
            int endB = (endInt) & 0xff;
            return (startA + (int) (fraction * (endA - startA))) << 24 | (startR + (int) (fraction * (endR - startR))) << 16 |
                    (startG + (int) (fraction * (endG - startG))) << 8 | (startB + (int) (fraction * (endB - startB)));
        }
    }

}
