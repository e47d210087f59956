/*
 * Shows a static permission guide screen whose one action is the back view at R.id.p9, which
 * finishes the activity.
 */
package com.tm.mdr.flash.light.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cn.arfa.flashlight.R;

public class PermissionGuideActivity extends BaseActivity {

    @Override
    protected void setupContentView(Bundle savedInstanceState) {
        setContentView(R.layout.d7);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        RelativeLayout back = (RelativeLayout) findViewById(R.id.p9);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
