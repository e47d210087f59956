/*
 * The content is built in code rather than inflated from a layout; the constructor only prepares
 * the popup, and the caller still has to show it at a position.
 */
package com.tm.mdr.flash.light.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.arfa.flashlight.R;

/**
 * First-use tip shown when the torch first comes on: where the other light features are. A tap
 * closes it.
 */
public class FlashTipPopup extends PopupWindow {

    public FlashTipPopup(Context context) {
        super(context);
        TextView tip = new TextView(context);
        tip.setText(R.string.flash_tip);
        tip.setTextColor(0xff212121);
        tip.setBackgroundColor(0xfffff59d);
        // Padding of 12 dp in pixels: at density 2.0 this is (int) 24.0 = 24 pixels on each side.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        tip.setPadding(padding, padding, padding, padding);
        tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // WRAP_CONTENT on both sides sizes the window to the text and its padding.
        setContentView(tip);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
    }
}
