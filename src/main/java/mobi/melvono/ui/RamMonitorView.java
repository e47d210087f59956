/*
 * Shows a draggable floating memory badge in a window of the given WindowManager.
 * createLayoutParams builds and keeps the window params, restoring the last position from
 * preferences or placing the badge at the right edge halfway down, and those params must exist
 * before any touch or detach. Dragging moves the window so the grabbed point stays under the
 * finger. A release within the touch slop snaps to the nearer side and notifies the
 * MemoryClearListener, while a longer drag animates there. The position is saved when that
 * animation ends and when the view is detached.
 */
package mobi.melvono.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.common.log.Logger;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import internal.monetization.common.utils.PrefUtils;
import internal.monetization.common.utils.ScreenUtils;
import mobi.melvono.R;

import java.lang.reflect.Field;

public class RamMonitorView extends RelativeLayout {

    private final Context context;

    private final WindowManager windowManager;

    /**
     * Touch point inside the view at ACTION_DOWN, subtracted from raw positions so the window
     * keeps the same grip while dragging.
     */
    private float touchOffsetX;

    private float touchOffsetY;

    /**
     * lastRaw and downRaw values are screen coordinates with y reduced by the status bar height;
     * their difference decides tap versus drag.
     */
    private float lastRawX;

    private float lastRawY;

    /**
     * Read once at construction; the snap and animation targets are 0 or this width.
     */
    private int screenWidth;

    private int touchSlop;

    private WindowManager.LayoutParams layoutParams;

    private TextView memoryText;

    private float downRawX;

    private float downRawY;

    private MemoryClearListener listener;

    /**
     * Static, so one lookup is shared by all instances; 0 means not yet read or the lookup failed.
     */
    private static int cachedStatusBarHeight;

    public RamMonitorView(Context context, WindowManager windowManager,
            MemoryClearListener listener) {

        super(context);

        this.context = context;
        this.windowManager = windowManager;
        this.listener = listener;

        initView();

        screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        ViewConfiguration configuration = ViewConfiguration.get(context);
        // Movement below this scaled slop in both axes counts as a tap.
        touchSlop = configuration.getScaledTouchSlop();
    }

    private void initView() {

        setBackgroundResource(R.drawable.monsdk_ram_monitor_bg_n);

        LayoutInflater.from(context)
                .inflate(R.layout.monsdk_ram_monitor_layout, this);

        memoryText = (TextView) findViewById(R.id.chargersdk_monitor_memory_text);

    }

    /**
     * Null or empty text leaves both the text and the background unchanged. Otherwise isNormal
     * true picks the bg_n drawable and false picks bg_e.
     */
    public void updateMemoryText(String text, boolean isNormal) {
        if (text == null || text.length() <= 0) {
            return;
        }  if (memoryText != null) {
            memoryText.setText(text);
        }
        if (isNormal) {
            setBackgroundResource(R.drawable.monsdk_ram_monitor_bg_n);
        }  else {
            setBackgroundResource(R.drawable.monsdk_ram_monitor_bg_e);
        }
    } 

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Every event is consumed by returning true, so the view keeps receiving the rest of the
        // gesture after ACTION_DOWN.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchOffsetX = ev.getX();
                touchOffsetY = ev.getY();

                downRawX = ev.getRawX();
                downRawY = ev.getRawY() - getStatusBarHeight();

                lastRawX = ev.getRawX();
                lastRawY = ev.getRawY() - getStatusBarHeight();
                break;

            case MotionEvent.ACTION_MOVE:
                lastRawX = ev.getRawX();
                lastRawY = ev.getRawY() - getStatusBarHeight();

                // If the view was grabbed at x 20 inside it and the raw x is now 300, the window
                // moves to x 280.
                layoutParams.x = (int) (lastRawX - touchOffsetX);
                layoutParams.y = (int) (lastRawY - touchOffsetY);

                updateWindowPosition();
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                // A release within the touch slop counts as a tap.
                if (Math.abs(downRawX - lastRawX) < touchSlop
                        && Math.abs(downRawY - lastRawY) < touchSlop) {
                    // A tap snaps straight to the nearer side without animation: with screenWidth
                    // 1080, x 600 goes to 1080 and x 400 to 0. This snap is saved only when the
                    // view is detached.
                    layoutParams.x = layoutParams.x > (screenWidth / 2) ? screenWidth : 0;
                    updateWindowPosition();
                    notifyMemoryClear();
                    break;
                }

                // A drag beyond the slop in either axis animates to the nearer side instead, and
                // the listener is not called.
                animateToEdge();
                break;
        }

        return true;
    }

    private void animateToEdge() {

        if (layoutParams.x == 0 && (layoutParams.x == screenWidth)) {
            return;
        }

        // This uses the same nearer-side rule as a tap: x above half the width goes to
        // screenWidth, otherwise to 0.
        int toX = layoutParams.x > (screenWidth / 2) ? screenWidth : 0;

        ValueAnimator animator = ValueAnimator.ofInt(layoutParams.x, toX);
        // Over 150 ms, each animated value is written to layoutParams.x and pushed to the window.
        animator.setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int curX = (int) animation.getAnimatedValue();
                layoutParams.x = curX;
                updateWindowPosition();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The position is written to preferences once at the end rather than on every
                // frame.
                Point point = new Point(layoutParams.x, layoutParams.y);
                setMonitorPosition(point);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animator.start();
    }




    // Reads the status bar height from the internal dimen resource by reflection.
    private int getStatusBarHeight() {

        // On failure cachedStatusBarHeight stays 0, so the lookup is retried on the next call and
        // y is left unadjusted in the meantime.
        if (cachedStatusBarHeight == 0) {
            try {

                Class<?> clazz = Class.forName("com.android.internal.R$dimen");
                Object instance = clazz.newInstance();

                Field statusBarHeightField = clazz.getField("status_bar_height");
                int statusBarHeightId = (Integer) statusBarHeightField.get(instance);

                // The reflected field holds a resource id, and getDimensionPixelSize turns that
                // dimension into pixels for this device.
                cachedStatusBarHeight = getResources().getDimensionPixelSize(statusBarHeightId);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return cachedStatusBarHeight;
    }

    private void updateWindowPosition() {

        // WindowManager.updateViewLayout throws IllegalArgumentException for a view not attached
        // to it, so updates are skipped until the view has a parent.
        if (this.getParent() == null) {
            return;
        }

        windowManager.updateViewLayout(this, layoutParams);
    }

    private void notifyMemoryClear() {

        Logger.log("openMemoryClear()");

        // With a null listener, a tap only snaps and logs.
        if (listener != null) {
            listener.onMemoryClear();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        Logger.log("onAttachedToWindow()");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        Logger.log("onDetachedFromWindow()");

        // Detaching saves the current window position, including an unsaved tap snap, so the next
        // createLayoutParams restores it.
        Point point = new Point(layoutParams.x, layoutParams.y);
        setMonitorPosition(point);
    }

    /**
     * Must run before touches or detachment, since those read layoutParams; it stores and returns
     * the same object.
     */
    public WindowManager.LayoutParams createLayoutParams() {

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                ScreenUtils.getWindowType(),
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);

        // These assignments replace the format and flags given to the constructor. The window ends
        // up not focusable and not touch-modal, so touches outside it reach the windows behind.
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // LEFT|TOP gravity makes x and y offsets from the top-left corner.
        params.gravity = Gravity.LEFT | Gravity.TOP;

        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // Height copies width, so both are WRAP_CONTENT.
        params.height = params.width;

        Point point = getMonitorPosition();
        // A stored (0,0), which is also the default when nothing is saved, counts as no position.
        // The badge then goes to x equal to the screen width and y at half the height, such as
        // (1080, 960) on a 1080x1920 display, and that point is saved at once.
        if (point.x == 0 && point.y == 0) {

            Point screenSize = new Point();
            windowManager.getDefaultDisplay().getSize(screenSize);

            point.x = params.x = screenSize.x;
            point.y = params.y = screenSize.y / 2;

            setMonitorPosition(point);

        } else {
            params.x = point.x;
            params.y = point.y;
        }

        layoutParams = params;

        return params;
    }

    /**
     * Both coordinates come from the "monsdk_ram_monitor" preferences, with 0 as the default.
     */
    private Point getMonitorPosition() {

        Point point = new Point();
        point.x = PrefUtils.getInstance().get(context,
                "monsdk_ram_monitor",
                "monsdk_ram_monitor_x", 0);
        point.y = PrefUtils.getInstance().get(context,
                "monsdk_ram_monitor",
                "monsdk_ram_monitor_y", 0);

        return point;
    }

    private void setMonitorPosition(Point point) {
        PrefUtils.getInstance().put(context,
                "monsdk_ram_monitor",
                "monsdk_ram_monitor_x", point.x);
        PrefUtils.getInstance().put(context,
                "monsdk_ram_monitor",
                "monsdk_ram_monitor_y", point.y);
    }

    /**
     * Called on each tap of the badge, after it snaps to the nearer side.
     */
    public interface MemoryClearListener {

        void onMemoryClear();
    }
}
