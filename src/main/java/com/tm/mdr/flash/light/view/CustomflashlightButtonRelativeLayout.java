/*
 * Hosts a vertical on/off switch image that can be tapped or dragged between the top of the layout
 * and its bottom. A tap checks AppUrls.debugEnabled, moves the image, and asks the hosting
 * FlashLightActivity either to request the camera permission or to turn the light off. A drag
 * release settles the image at either end through a ViewDragHelper and reports the chosen side to
 * the listener. Each layout pass moves the image to the bottom while debugEnabled is false.
 */
package com.tm.mdr.flash.light.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.arfa.flashlight.R;

import com.flashcall.app.lib.core.config.AppUrls;
import com.c.a.a.a.f.Logger;
import com.tm.mdr.flash.light.activity.FlashLightActivity;

public class CustomflashlightButtonRelativeLayout extends RelativeLayout{

    private OnSelectChangeListener selectListener;

    /**
     * Must be a FlashLightActivity, because the tap handler casts it.
     */
    Context context;

    public void setSelectChangeListener(OnSelectChangeListener selectChangeListener) {
        this.selectListener = selectChangeListener;
    }

    private ViewDragHelper dragHelper;

    public CustomflashlightButtonRelativeLayout(Context context) {
        super(context);
        initDragHelper();
        this.context=context;
    }

    public CustomflashlightButtonRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDragHelper();
        this.context=context;
    }

    public CustomflashlightButtonRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDragHelper();
        this.context=context;
    }

    private void initDragHelper() {
        dragHelper = ViewDragHelper.create(this, 1.0f,
                new DragCallback());
    }

    private ImageView switchImage;
    private boolean animating=false;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        switchImage = (ImageView) findViewById(R.id.oi);
        Logger.error("onFinishInflate");
        switchImage.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View arg0) {
                // A tap asks the activity for the other state. AppUrls.debugEnabled is left to the
                // torch page, which sets it once the light really turns on or off.
                if(!AppUrls.debugEnabled){
                    moveSwitchUp();
                    ((FlashLightActivity)context).requestCameraPermission();
                }else{
                    moveSwitchDown();
                    ((FlashLightActivity)context).turnOffLight();
                }
            }

        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.error("onAttachedToWindow");
    }

    public void moveSwitchUp(){
        // Moves from the bottom to top 0 by the difference in heights; the top > 0 guard makes a
        // repeat call do nothing. Example: layout 300 high, image 100 high gives an offset of
        // -200.
        if(switchImage.getTop()>0) {
            ViewCompat.offsetTopAndBottom(switchImage, switchImage.getHeight() - getHeight());
        }
    }

    public void moveSwitchDown(){
        // Acts only from top 0, shifting down by the same height difference, so it does nothing
        // once the image is already lower.
        if(switchImage.getTop()==0) {
            ViewCompat.offsetTopAndBottom(switchImage, getHeight() - switchImage.getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        Logger.error("onDraw");
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Logger.error("onLayout");
        // super.onLayout restores the child's layout position, so the bottom position is reapplied
        // on every pass.
        if(!AppUrls.debugEnabled){
            moveSwitchDown();
        }
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Touches go to the helper; onTouchEvent returns true so it keeps receiving the gesture.
        return dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        // Advances the settle animation started in onViewReleased one frame at a time.
        if (dragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the switch image can be dragged.
            return child == switchImage;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Keeps the top between 0 and the layout height minus the image height.
            return Math.max(Math.min(top, getHeight()-switchImage.getHeight()), 0);
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {

            // Pinned to left 0, so dragging is vertical only.
            return 0;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {


            float threshold = 0.5f;
            // Fraction of the way down. Example: layout 300, image 100, released at top 120 gives
            // 0.6; with no upward velocity it settles at 200 and the listener gets false,
            // otherwise it settles at 0 and the listener gets true.
            float offset = (float)releasedChild.getTop() / (getHeight()-switchImage.getHeight());
            if(selectListener != null){
                // Only drag releases reach the listener, and it is called before the settle
                // begins; taps go straight to the activity.
                selectListener.onSelectChanged(!(yvel >= 0 && offset > threshold));
            }
            int finalTop = 0;
            if (yvel >= 0 && offset > threshold) {
                finalTop = getHeight()-switchImage.getHeight();
            } else {
                finalTop = 0;
            }
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), finalTop);
            invalidate();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // With a zero range the helper would not intercept vertical drags over the image.
            return getHeight()-switchImage.getHeight();
        }

        @Override
        public void onViewDragStateChanged(int state) {

        }
    }

    public interface OnSelectChangeListener {
        void onSelectChanged(boolean onOrOff);
    }

}
