/*
 * Builds an incoming-call preview screen. setPhoneNum fills in the number, a looked-up label and
 * an avatar. setCallShowType picks the background (a GIF view or the LED surface) and the head
 * image from the show config. Child views are bound in onFinishInflate, so both setters only work
 * after inflation. Two buttons share one touch handler that lets them be dragged upward, turns a
 * release more than 50 px above the press point into a listener callback and shows a toast for a
 * near-still release; the hint button bounces while attached, and detaching releases the LED
 * surface.
 */
package com.tm.mdr.flash.light.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.arfa.flashlight.R;

import com.norvetra.resource.cache.ResourceCache;
import com.flashcall.app.lib.core.config.ShowItem;
import com.flashcall.app.lib.core.config.ConfigManager;
import com.c.a.a.a.g.ContactLookup;
import com.flashcall.app.lib.core.common.ImageLoadHelper;
import com.c.a.a.a.f.Logger;
import com.flashkit.core.base.lib.util.DeviceUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tm.mdr.flash.light.MainApp;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class CustomCallShowLayout extends RelativeLayout implements View.OnTouchListener  {


    /**
     * Read once when the view is created; during ACTION_MOVE it caps how far down a dragged
     * button's bottom edge may go.
     */
    int screenHeight = getResources().getDisplayMetrics().heightPixels;

    /**
     * Last raw pointer position, updated on every DOWN and MOVE so each MOVE shifts the button by
     * only the change since the previous event. Both buttons write these fields; each gesture
     * starts by resetting them in its own ACTION_DOWN.
     */
    int lastRawX;
    int lastRawY;

    /**
     * Raw pointer position at ACTION_DOWN; MOVE and UP measure the total travel against it.
     */
    float downRawX;
    float downRawY;

    float upRawX;
    float upRawY;

    /**
     * Besides receiving swipe callbacks, a non-null listener gates dragging, the tap toast and
     * clearing the hint animation.
     */
    private OnCallShowClickListener clickListener;

    public void setCallShowClickListener(OnCallShowClickListener clickListener){
        this.clickListener=clickListener;
    }

    public interface OnCallShowClickListener{
        void onSwipeUp();
        void onSwipeDown();
    }

    public CustomCallShowLayout(Context context) {
        super(context);
    }

    public CustomCallShowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCallShowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Bound in onFinishInflate; the setters and the touch handler dereference them without checks,
     * except ledView on detach.
     */
    private TextView locationText;
    private TextView phoneNumText;
    private CallLedSurfaceView ledView;
    private GifImageView gifView;
    private RoundedImageView avatarView;
    private ImageButton swipeButton;
    private ImageButton hintButton;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        locationText = (TextView) findViewById(R.id.gz);
        phoneNumText = (TextView) findViewById(R.id.gy);
        ledView = (CallLedSurfaceView) findViewById(R.id.gt);
        gifView = (GifImageView) findViewById(R.id.gu);
        avatarView = (RoundedImageView) findViewById(R.id.gv);
        swipeButton = (ImageButton) findViewById(R.id.h0);
        hintButton = (ImageButton) findViewById(R.id.h1);

        // Both buttons route to onTouch, which tells them apart by identity.
        swipeButton.setOnTouchListener(this);
        hintButton.setOnTouchListener(this);

    }

    @Override
    protected void onAttachedToWindow() {
        if (getParent()!=null){
            super.onAttachedToWindow();
            // Posted so the animation starts on a later message-queue pass instead of inside the
            // attach callback.
            post(new Runnable() {
                @Override
                public void run() {
                    // Moves the hint button up by 30 dp and back, 200 ms each way, repeating
                    // forever, which reads as a bounce until a press on the button clears it.
                    TranslateAnimation translateAnimation =new TranslateAnimation(0,0,0,
                            -DeviceUtils.dpToPx(getContext(),30));
                    int animDuration=200;
                    translateAnimation.setDuration(animDuration);
                    translateAnimation.setRepeatMode(Animation.REVERSE);
                    translateAnimation.setRepeatCount(Animation.INFINITE);
                    hintButton.startAnimation(translateAnimation);
                }
            });
        }
    }

    /**
     * Inserts the separator at index start and then after every interval further characters. A
     * separator found anywhere else is deleted and the scan restarts, so misplaced separators are
     * normalized. Example: "13800138000" with start 3 and interval 4 gets a space at 3 ("138
     * 00138000"), then at 3+4+1 = 8 ("138 0013 8000"); the next slot, 13, is past the end. A
     * separator already sitting on a slot is kept and counted.
     */
    private String insertSeparator(String source,int start,int interval,char separator){
        StringBuilder result=new StringBuilder(source);
        int insertCount=0;
        for(int i=0;i<result.length();i++){
            // Slot k sits at start + k*interval + k, the extra k accounting for the k separators
            // already placed before it.
            if(i==start+interval*insertCount+insertCount){
                if(separator!=result.charAt(i)){
                    result.insert(i,separator);
                }
                insertCount++;
            }else if(separator==result.charAt(i)){
                result.deleteCharAt(i);
                // i = -1 becomes 0 after the loop increment, so after a deletion the whole string
                // is rescanned with the slot count reset.
                i=-1;
                insertCount=0;
            }
        }
        return result.toString();
    }

    public void setPhoneNum(String phoneNum) {
        // The grouped form is used only for the lookup; the text view below shows the number
        // exactly as passed in.
        String format= insertSeparator(phoneNum,3,4,' ');//号码分组加空格
         String  location= ContactLookup.getInstance().getNameByPhone(format);
        // A null or empty lookup result falls back to a string resource.
        if(location == null || location.length() <= 0){
            location = getResources().getString(R.string.ba);
        }
        phoneNumText.setText(phoneNum);
        locationText.setText(location);
        // The default avatar is set first so the previous photo is cleared while the new one
        // loads; the callback replaces it only when a photo was found.
        avatarView.setImageResource(R.drawable.ei);
        ContactLookup.getInstance().loadPhotoAsync(getContext(), phoneNum, new ContactLookup.PhotoCallback() {
            @Override
            public void onLoaded(Bitmap photo) {
                if(photo != null) {
                    avatarView.setImageBitmap(photo);
                }
            }
        });
    }



    /**
     * showId picks the config entry; null falls back to "spaceman", and an id with no entry leaves
     * the whole view unchanged.
     */
    public void setCallShowType(String showId) {
        if(showId == null) {
            showId = "spaceman";
        }

        ShowItem item = ConfigManager.getConfigBean().getShowItem(showId);
        if(item != null){
            if(!TextUtils.isEmpty(item.background)) {
                String filename  = item.background;
                // A name ending in "gif" goes to the GIF view and anything else to the LED
                // surface. Names not starting with "http" count as local, but only the GIF branch
                // uses that.
                boolean gif =filename.endsWith("gif");
                boolean isLocal = !filename.startsWith("http");
                if(gif) {
                    ledView.setVisibility(View.INVISIBLE);
                    gifView.setVisibility(View.VISIBLE);
                    try {
                        GifDrawable gifDrawable;
                        if(isLocal) {
                            // Local GIFs are read from assets as bytes; remote ones come from the
                            // resource cache's file for that name.
                            byte[] bytes = DeviceUtils.readAssetBytes(MainApp.getAppContext(), filename);
                            gifDrawable = new GifDrawable(bytes);
                        } else {
                            gifDrawable = new GifDrawable(ResourceCache.getInstance().getFile(filename));
                        }
                        gifView.setBackgroundDrawable(gifDrawable);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    ledView.setVisibility(View.VISIBLE);
                    gifView.setVisibility(View.INVISIBLE);
                    // Non-GIF backgrounds always come from the resource cache, whether the name is
                    // local or remote.
                    File file = ResourceCache.getInstance().getFile(filename);
                    ledView.setSource(file.getAbsolutePath());
                }
            }

            ImageView headView = (ImageView) findViewById(R.id.gx);
            // This one asset path hides the head image and shows the gw view instead; any other
            // value, null included, is loaded into the head image.
            if ("assets://cache/show1/head.png".equals(item.head)) {
                headView.setVisibility(INVISIBLE);
                findViewById(R.id.gw).setVisibility(VISIBLE);
            } else {
                findViewById(R.id.gw).setVisibility(GONE);
                if (item.head == null) {
                    // The default is stored on the item object itself, not in a local variable.
                    item.head = "assets://cache/show2/head.png";
                }
                headView.setVisibility(VISIBLE);
                ImageLoadHelper.loadImage(item.head,headView);
            }

        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(ledView != null) {
            // ledView is null if inflation never finished.
            ledView.release();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // swipeButton and hintButton run the same drag logic and differ only in which callback a
        // swipe fires; events from any other view are consumed.
        if (v==swipeButton){

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastRawX = (int) event.getRawX();
                    lastRawY = (int) event.getRawY();
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Offset since the previous event, not since DOWN, so the button follows the
                    // finger step by step.
                    int deltaY = (int) event.getRawY() - lastRawY;    //获取偏移量
                    lastRawX = (int) event.getRawX();
                    lastRawY = (int) event.getRawY();
                    int left =  v.getLeft();                //left 不发生变化
                    int top = v.getTop() + deltaY;
                    int right = v.getRight() ;              //right 不发生变化
                    int bottom = v.getBottom() + deltaY;

                    // Clamps the button to 0..screenHeight while keeping its height. For example,
                    // with height 120 a bottom of 1950 on a 1920-px screen becomes 1800..1920.
                    if (top < 0) {                          //设置不能出界
                        top = 0;
                        bottom = 0 + v.getHeight();
                    }

                    if (bottom > screenHeight) {
                        bottom = screenHeight;
                        top = bottom - v.getHeight();
                    }

                    if (clickListener != null) {
                        // The button follows the finger only while a listener is set and the
                        // finger is more than 50 px above the press point; smaller or downward
                        // movement leaves it in place.
                        if((downRawY - lastRawY) > 50) {
                            v.layout(left, top, right, bottom);
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    upRawX = event.getRawX();
                    upRawY = event.getRawY();
                    Log.i("i", downRawX + ",,," + downRawY + ",,," + upRawX + "," + ",," + upRawY);
                    // Straight-line travel from press to release. Example: down (100, 800), up
                    // (100, 700) gives 100, and 800 - 700 = 100 > 50, so the swipe callback fires.
                    // Up at (100, 780) gives 20: not a tap, but too short to count as a swipe.
                    double distance = Math.sqrt(Math.abs(downRawX - upRawX) * Math.abs(downRawX - upRawX) + Math.abs(downRawY - upRawY) * Math.abs(downRawY - upRawY));
                    Log.i("i", "x1 - x2>>>>>>" + distance);

                    // Under 15 px counts as a tap, which only shows a toast; the event then falls
                    // through unconsumed.
                    if (distance < 15) {
                        //执行点击事件
                        if(clickListener != null) {
                            Toast.makeText(MainApp.getAppContext(), R.string.dh, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        //执行滑动事件
                        if ((downRawY - upRawY) > 50) {
                            if(clickListener != null) {
                                    // An upward swipe of swipeButton reports onSwipeDown.
                                    clickListener.onSwipeDown();
                            }
                        }
                        // Any release of 15 px or more is consumed, whether or not it counted as a
                        // swipe.
                        return true;
                    }

                    break;
            }
        }else if(v==hintButton){
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastRawX = (int) event.getRawX();
                    lastRawY = (int) event.getRawY();
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    if(clickListener != null) {
                        // Pressing the hint button stops its bounce animation.
                        hintButton.clearAnimation();
                    }
                break;

                case MotionEvent.ACTION_MOVE:
                    int deltaY = (int) event.getRawY() - lastRawY;    //获取偏移量
                    lastRawX = (int) event.getRawX();
                    lastRawY = (int) event.getRawY();
                    int left =  v.getLeft();                //left 不发生变化
                    int top = v.getTop() + deltaY;
                    int right = v.getRight() ;              //right 不发生变化
                    int bottom = v.getBottom() + deltaY;

                    if (top < 0) {                          //设置不能出界
                        top = 0;
                        bottom = 0 + v.getHeight();
                    }

                    if (bottom > screenHeight) {
                        bottom = screenHeight;
                        top = bottom - v.getHeight();
                    }

                    if (clickListener != null) {
                        if((downRawY - lastRawY) > 50) {
                            v.layout(left, top, right, bottom);
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    upRawX = event.getRawX();
                    upRawY = event.getRawY();
                    Log.i("i", downRawX + ",,," + downRawY + ",,," + upRawX + "," + ",," + upRawY);
                    double distance = Math.sqrt(Math.abs(downRawX - upRawX) * Math.abs(downRawX - upRawX) + Math.abs(downRawY - upRawY) * Math.abs(downRawY - upRawY));
                    Log.i("i", "x1 - x2>>>>>>" + distance);
                    if (distance < 15) {
                        //执行点击事件
                        if(clickListener != null) {
                            Toast.makeText(MainApp.getAppContext(), R.string.dh, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        //执行滑动事件
                        if ((downRawY - upRawY) > 50) {
                            Logger.error("滑动了");
                            if(clickListener != null) {
                                // An upward swipe of hintButton reports onSwipeUp.
                                clickListener.onSwipeUp();
                            }
                        }
                        return true;
                    }
                    break;
            }
        }else{
            return true;
        }
        // Taps and DOWN/MOVE events return false, leaving them to the button's own handling.
        return false;
    }
}
