/*
 * Builds a popup that shows a configured tip, an optional app icon, enter and cancel buttons, and
 * a countdown ring on the skip image. The countdown is created with the view, starts when the view
 * is attached, and is cancelled on detach or on a button press. Enter, or the countdown end in
 * modes other than 0, calls jumpToAppActivity. That method closes the popup, optionally launches
 * the app's default activity, and then opens a cleaner result page. The dismissed flag keeps a
 * cancelled countdown from starting that jump itself.
 */
package mobi.melvono.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import internal.monetization.AdStats;
import internal.monetization.activity.LaunchCallbacks;
import internal.monetization.activity.ActivityLauncher;
import internal.monetization.common.utils.ScreenUtils;
import internal.monetization.page.AdPage;
import internal.monetization.page.PageLauncher;

import mobi.melvono.AdConfig;
import mobi.melvono.AdConfig.AdConfigHelper;
import mobi.melvono.AppContext;
import mobi.melvono.CountdownDrawable;
import mobi.melvono.R;

@android.common.log.LogTag(tag = "CleanerPopView")
public class CleanerPopView extends RelativeLayout {
    private CleanerCloseListener closeListener;

    private Context context;
    private AdConfig config;

    private RelativeLayout layoutRoot;
    private ImageView skipImage;
    private ImageView iconImage;
    private TextView enterButton;
    private TextView cancelButton;
    private TextView tipsText;

    private CountdownDrawable countDownDrawable;
    private Animator countDownAnimator;
    final WindowManager windowManager;
    /**
     * Set before every countdown cancel. Cancelling an Android animator also fires onAnimationEnd,
     * and this flag keeps that end callback from jumping to the app.
     */
    private boolean dismissed = false;

    public CleanerPopView(Context context, AdConfig config, CleanerCloseListener closeListener) {
        super(context);
        this.context = context;
        this.config = config;
        this.closeListener = closeListener;
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflated without a parent, then added as a full-size child, so the popup content fills
        // this view.
        layoutRoot = (RelativeLayout) inflate(context, R.layout.monsdk_clean_layout_pop, null);
        addView(layoutRoot, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        skipImage = layoutRoot.findViewById(R.id.monsdk_clean_pop_img_skip);
        iconImage = layoutRoot.findViewById(R.id.monsdk_clean_pop_icon);
        enterButton = layoutRoot.findViewById(R.id.monsdk_clean_pop_button_enter);
        cancelButton = layoutRoot.findViewById(R.id.monsdk_clean_pop_button_cancel);
        tipsText = layoutRoot.findViewById(R.id.monsdk_clean_pop_tips_text);

        // Ring drawable for the skip countdown; createCountDownAnimator animates its "progress"
        // and "showNumber" properties.
        countDownDrawable = new CountdownDrawable(1,
                getResources().getColor(R.color.monsdk_clean_pop_count_down_bg),
                getResources().getColor(R.color.monsdk_clean_pop_count_down_bg),
                getResources().getColor(R.color.monsdk_clean_pop_count_down_bg),
                5,
                Color.WHITE);
        skipImage.setImageDrawable(countDownDrawable);
        tipsText.setText(AdConfigHelper.getTipsText(config));

        // The app icon is set only when the config asks for it; otherwise the layout's own image
        // stays.
        if (AdConfigHelper.isShowAppIcon(config)) {
            iconImage.setImageDrawable(ScreenUtils.getAppIcon(this.context, ScreenUtils.getPackageName(this.context)));
        }

        if (countDownAnimator != null) {
            countDownAnimator.cancel();
        }
        skipImage.setVisibility(View.VISIBLE);
        // Null when the configured countdown time is 0, which is why every later use checks for
        // null.
        countDownAnimator = createCountDownAnimator();

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismissed must be set before cancel, because cancel fires the end callback,
                // which would otherwise jump to the app.
                if (countDownAnimator != null) {
                    dismissed = true;
                    countDownAnimator.cancel();
                }
                closeImmediately();
            }
        });

        enterButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumps first, then stops the countdown, so the end callback that the cancel
                // triggers sees dismissed and does not jump a second time.
                jumpToAppActivity("click");
                if (countDownAnimator != null) {
                    dismissed = true;
                    countDownAnimator.cancel();
                }
            }
        });
    }

    /**
     * Returns null and hides the ring when the time is 0. Otherwise both animators run linearly
     * for the full time: 3000 ms drains progress from 1 to 0 while the number counts 3 down to 0.
     */
    private Animator createCountDownAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();
        final long countdownTime = AdConfigHelper.getCountDownTime(config);
        final int countDownMode = AdConfigHelper.getCountDownMode(config);
        if (countdownTime == 0) {
            android.common.log.Logger.log("cleanerPop countDown time Function is closed");
            skipImage.setVisibility(View.GONE);
            return null;
        }
        int countDownShowNumber = (int) (countdownTime / 1000);

        ObjectAnimator progressAnimator = ObjectAnimator.ofFloat(countDownDrawable, "progress", 1f, 0f);
        progressAnimator.setDuration(countdownTime);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Mode 0 only hides the ring when time runs out. Any other mode jumps to the app
                // unless a button or a detach already dismissed the popup.
                if (countDownMode == 0) {
                    skipImage.setVisibility(INVISIBLE);
                } else {
                    if (!dismissed) {
                        jumpToAppActivity("EndOfCountDown");
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                skipImage.setVisibility(View.GONE);
            }
        });
        ObjectAnimator numberAnimator = ObjectAnimator.ofInt(countDownDrawable, "showNumber", countDownShowNumber, 0);
        numberAnimator.setDuration(countdownTime);
        numberAnimator.setInterpolator(new LinearInterpolator());
        animatorSet.playTogether(progressAnimator, numberAnimator);

        return animatorSet;
    }

    /**
     * Always closes the popup first. If the config allows, it launches the app's default activity
     * and opens the result page once that activity is launched; otherwise it opens the result page
     * directly. Each path records which choice was taken.
     */
    public void jumpToAppActivity(String from) {
        closeImmediately();
        android.common.log.Logger.log("jump to App activity by chance: " + from);
        if (AdConfigHelper.isJumpToApp(config)) {
            AdStats.trackJumpToApp(true);
            ActivityLauncher.launchActivity(context, AppContext.getDefaultActivity(), "mobi.melvono.START_ACTIVITY_ACTION_CLEAN", "Clean", new LaunchCallbacks.Listener() {
                @Override
                public void onLaunched(Activity activity) {
                    jumpToExitResult();
                }
            });
        } else {
            AdStats.trackJumpToApp(false);
            jumpToExitResult();
        }
    }

    private void jumpToExitResult() {
        // Result page mode 1 is passed to the launcher as true; any other value is passed as
        // false.
        int cleanMode = AdConfigHelper.getResultPageMode(config);

        try {
            PageLauncher.getInstance().show(cleanMode == 1, "fn_cleaner", new PageLauncher.PageCallback() {
                @Override
                public AdPage createPage(Context context) {
                    // Each show builds a new CleanerResultPage for the context the launcher
                    // supplies.
                    return new CleanerResultPage(context);
                }

                @Override
                public void onActivityCreated(Activity activity) {
                    // Full-screen mode 1 hides both the navigation bar and the status bar of the
                    // hosting activity's window.
                    if (AdConfigHelper.getFullScreenMode(config) == 1) {
                        activity.getWindow().getDecorView().setSystemUiVisibility(SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                SYSTEM_UI_FLAG_FULLSCREEN);
                    }
                }

                @Override
                public boolean onBackPressed(Activity activity) {
                    // Returns true for every back press on the result page.
                    return true;
                }
            });
        } catch (Exception e) {
            // A failure to show the result page is logged and otherwise ignored; the popup is
            // already closed by then.
            android.common.log.Logger.log("jump to ExitResult fail", e);
        }
    }

    /**
     * Calls the owner only while the view has a parent and a listener exists; exceptions are
     * logged and swallowed.
     */
    private void closeImmediately() {
        try {
            if (getParent() != null && closeListener != null) {
                closeListener.onClose();
            }
        } catch (final Exception e) {
            android.common.log.Logger.log("closeImmediate", e);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The countdown runs only while the view is attached, so the ring does not start before it
        // can be seen.
        if (countDownAnimator != null) {
            countDownAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Marks the popup dismissed before cancelling, so a removal never triggers the jump to the
        // app from the end callback.
        if (countDownAnimator != null) {
            dismissed = true;
            countDownAnimator.cancel();
        }
    }

    public interface CleanerCloseListener {
        void onClose();
    }
}
