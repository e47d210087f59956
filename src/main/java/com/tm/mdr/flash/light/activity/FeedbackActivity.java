/*
 * Shows a feedback form with a message field and an email field. Submit sends both to
 * FlashEvents.reportFeedback and closes the screen once the message is non-empty and the email
 * passes isValidEmail. The cancel view and the close view at R.id.g_ just finish the activity.
 */
package com.tm.mdr.flash.light.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.arfa.flashlight.R;

import com.norvetra.analytics.FlashEvents;
import com.tendcloud.tenddata.TCAgent;
import com.tm.mdr.flash.light.MainApp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private EditText contentInput;
    private EditText emailInput;
    private TextView submitView;
    private TextView cancelView;

    /**
     * A null context falls back to the application context, and FLAG_ACTIVITY_NEW_TASK lets the
     * launch work from that non-activity context.
     */
    public static void start(Context context) {
        if (context == null) {
            context = MainApp.getAppContext();
        }
        Intent feedBack = new Intent(context, FeedbackActivity.class);
        feedBack.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(feedBack);
    }

    @Override
    protected void setupContentView(Bundle savedInstanceState) {
        setContentView(R.layout.ay);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens the analytics page span under the same name that onPause closes, so the two stay
        // paired.
        TCAgent.onPageStart(this, "FeedbackActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "FeedbackActivity");
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        findViewById(R.id.g_).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contentInput = (EditText) findViewById(R.id.h2);
        emailInput = (EditText) findViewById(R.id.h3);
        submitView = (TextView) findViewById(R.id.h4);
        cancelView = (TextView) findViewById(R.id.h5);
        submitView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    private boolean isValidEmail(String email) {
        boolean isValid = false;
        try {
            Pattern p = Pattern.compile("^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
            Matcher m = p.matcher(email);
            isValid = m.matches();
        } catch (Exception e) {

        }
        return isValid;
    }

    @Override
    public void onClick(View v) {
        if (v == submitView) {
            String content = contentInput.getText().toString();
            String email = emailInput.getText().toString();
            // An empty message returns without a toast, so nothing is sent and the form stays
            // open.
            if (content == null || content.length() <= 0) {
                return;
            }
            if (!isValidEmail(email)) {
                // A bad email only shows a toast, and the typed text stays for correction.
                Toast.makeText(this, R.string.b0, Toast.LENGTH_SHORT).show();
            } else {
                FlashEvents.reportFeedback(content, email);
                finish();
            }
        } else if (v == cancelView) {
            finish();
        }
    }
}
