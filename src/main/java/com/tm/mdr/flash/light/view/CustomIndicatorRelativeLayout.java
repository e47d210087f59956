/*
 * Lays out a two-choice indicator whose sliding view is dragged or tapped between a left and a
 * right position, plus three labels that switch the flash controller's mode. onLayout turns the
 * label centers into maxOffset, the sliding view's right-hand position. Clicks and drag releases
 * both go through updateSelection, which recolors the labels and tells the listener only when the
 * side actually changes. A ViewDragHelper handles the dragging, and computeScroll drives its
 * settle animation frame by frame.
 */
package com.tm.mdr.flash.light.view;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.arfa.flashlight.R;

import com.core.app.base.common.flash.FlashController;

/**
 * 自定义的指示器布局, 可以像滑动
 */
public class CustomIndicatorRelativeLayout extends RelativeLayout implements View.OnClickListener {

    final String TAG="CustomIndicator";

    final boolean enabled =false;

    private TextView leftLabel;
    private TextView rightLabel;
    private TextView thirdLabel;
    private TextView fourthLabel;
    private TextView fifthLabel;

    private FrameLayout slidingView;

    private ImageView indicatorView;

    /**
     * Selected side; starts on the left and decides where onLayout puts the sliding view.
     */
    private volatile boolean leftSelected = true;

    /**
     * Rightmost left edge for the sliding view; the drag clamp, drag range and release ratio all
     * use it, and it stays 0 until the first layout.
     */
    private int maxOffset;

    public void setSelectChangeListener(OnSelectChangeListener selectChangeListener) {
        this.selectListener = selectChangeListener;
    }

    private OnSelectChangeListener selectListener;

    private ViewDragHelper dragHelper;

    private Context context;

    public CustomIndicatorRelativeLayout(Context context) {
        super(context);
        this.context = context;
        initDragHelper();
    }

    public CustomIndicatorRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initDragHelper();
    }

    public CustomIndicatorRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initDragHelper();
    }

    private void initDragHelper() {
        // Sensitivity 1.0 keeps the helper's default touch slop.
        dragHelper = ViewDragHelper.create(this, 1.0f,
                new DragCallback());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        indicatorView = (ImageView) findViewById(R.id.hh);
        leftLabel = (TextView) findViewById(R.id.he);
        rightLabel = (TextView) findViewById(R.id.hf);
        slidingView = (FrameLayout) findViewById(R.id.hg);
        thirdLabel = (TextView) findViewById(R.id.indicator_third);
        fourthLabel = (TextView) findViewById(R.id.indicator_fourth);
        fifthLabel = (TextView) findViewById(R.id.indicator_fifth);
        leftLabel.setOnClickListener(this);
        rightLabel.setOnClickListener(this);
        thirdLabel.setOnClickListener(this);
        fourthLabel.setOnClickListener(this);
        fifthLabel.setOnClickListener(this);


    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int leftX = 0;
        if (leftLabel != null && indicatorView != null) {
            // Left edge that centers the indicator under a label. Example: a label at 0 and 200
            // wide with a 40-wide indicator gives 0+100-20 = 80; a right label at 300 gives 380,
            // so maxOffset = 380-80+20 = 320 and the indicator goes to x 60.
            leftX = leftLabel.getLeft() + leftLabel.getWidth() / 2 - indicatorView.getWidth() / 2;
        }

        int rightX = 0;
       if (rightLabel != null && indicatorView != null) {
            rightX = rightLabel.getLeft() + rightLabel.getWidth() / 2 - indicatorView.getWidth() / 2;
        }
        if (indicatorView != null) {
            maxOffset = rightX - leftX + indicatorView.getWidth() / 2;
            indicatorView.setX(leftX - indicatorView.getWidth() / 2);
        }
        if (slidingView != null) {
            int offset = 0;
            // super.onLayout puts the child back at its layout position, so a right-side selection
            // is reapplied as an offset to maxOffset on every pass.
            if (!leftSelected) {
                offset = maxOffset - slidingView.getLeft();
            }
            ViewCompat.offsetLeftAndRight(slidingView, offset);
        }
    }

    private void moveIndicator(boolean left) {
        int offset = 0;
        if (slidingView != null) {
            if (left) {
                // Offsets are relative, so subtracting the current left lands the view exactly at
                // 0 or maxOffset from wherever it was.
                offset = 0 - slidingView.getLeft();
            } else {
                offset = maxOffset - slidingView.getLeft();
            }
            ViewCompat.offsetLeftAndRight(slidingView, offset);
        }
    }

    private boolean updateSelection(boolean left) {
        boolean changed = false;
        // Nothing happens when views are missing or the side is unchanged, so repeated clicks on
        // the same label send no callback.
        if (leftLabel != null && rightLabel != null && slidingView != null && leftSelected != left){
            leftSelected = left;
            changed = true;
            if (left) {

                // The selected label gets color aw and the other gets ax.
                leftLabel.setTextColor(ResourcesCompat.getColor(getResources(), R.color.aw, null));
                rightLabel.setTextColor(ResourcesCompat.getColor(getResources(), R.color.ax, null));
            } else {

                leftLabel.setTextColor(ResourcesCompat.getColor(getResources(), R.color.ax, null));
                rightLabel.setTextColor(ResourcesCompat.getColor(getResources(), R.color.aw, null));
            }
        }
        return changed;
    }

    private void notifySelectChanged(boolean left) {
        boolean changed = updateSelection(left);
        if(selectListener != null && changed) {
            selectListener.onSelectChanged(left);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Lets the helper take over the gesture once it sees a drag on the sliding view.
        return dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Always true so the helper keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    public void computeScroll() {
        // Advances the settle animation started in onViewReleased one step per frame until it
        // ends.
        if (dragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    @Override
    public void onClick(View v) {
        if(v == leftLabel) {
            notifySelectChanged(true);
            moveIndicator(true);
        } else if(v == rightLabel) {
            notifySelectChanged(false);
            moveIndicator(false);
        }else if(v==thirdLabel){
            // These labels only set controller modes 1, 2 and 3; they leave the selection and the
            // sliding view alone.
            FlashController.getInstance().setMode(1);
        }else if(v==fourthLabel){
            FlashController.getInstance().setMode(2);
        }else if(v==fifthLabel){
            FlashController.getInstance().setMode(3);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == slidingView;
        }



        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the sliding view's left edge between 0 and maxOffset.
            return Math.max(Math.min(left, maxOffset), 0);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            float threshold = 0.5f;
            // Fraction of the way to the right. Example: with maxOffset 320, a release at 200
            // gives 0.625, so the view settles right unless flung leftward; any leftward velocity
            // settles it left.
            float offset = (float)releasedChild.getLeft() / maxOffset;
            // The side is chosen from the horizontal position and velocity. The listener is told
            // before the settle starts.
            notifySelectChanged(!(xvel >= 0 && offset > threshold));
            int finalLeft = 0;
            if (xvel >= 0 && offset > threshold) {
                finalLeft = maxOffset;
            } else {
                finalLeft = 0;
            }
            dragHelper.settleCapturedViewAt(finalLeft, releasedChild.getTop());
            invalidate();
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // With a zero range the helper would not intercept horizontal drags over the view.
            return maxOffset;
        }

        @Override
        public void onViewDragStateChanged(int state) {

        }
    }

    public interface OnSelectChangeListener {
        void onSelectChanged(boolean left);
    }
}
