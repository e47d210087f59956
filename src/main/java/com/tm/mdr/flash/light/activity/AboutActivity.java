/*
 * start builds the launch intent; BaseActivity.onCreate then runs setupContentView before
 * initViews, so the views looked up in initViews exist by then.
 */
package com.tm.mdr.flash.light.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.arfa.flashlight.R;

import com.tm.mdr.flash.light.MainApp;

/**
 * About screen: the app's name and version; the back control closes it.
 */
public class AboutActivity extends BaseActivity {

    /**
     * A null context falls back to the application context, so NEW_TASK is always set.
     */
    public static void start(Context context) {
        Context ctx = context;
        if (context == null) {
            ctx = MainApp.getAppContext();
        }
        Intent intent = new Intent(ctx, AboutActivity.class);
        // Starting an activity from a non-activity context needs NEW_TASK; setFlags replaces all
        // flags rather than adding one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    @Override
    protected void setupContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        findViewById(R.id.g_).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Starts empty so the label is still set, with an empty version, if the package lookup
        // fails.
        String version = "";
        try {
            // The lookup is for the app's own package, yet NameNotFoundException is checked and
            // must be caught.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, version));
    }
}
