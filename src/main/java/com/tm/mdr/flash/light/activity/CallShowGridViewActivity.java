/*
 * Lists every configured ShowItem in a grid with a staggered entry animation and opens
 * CallShowActivity for the tapped one. The adapter and onItemClick share the items list from
 * ConfigManager, so a grid position indexes that list directly. onResume checks the toggle of each
 * existing cell against selectedShowId, using the tag stored on the toggle.
 */
package com.tm.mdr.flash.light.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.GridLayoutAnimationController;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ToggleButton;

import cn.arfa.flashlight.R;

import com.flashcall.app.lib.core.config.ConfigManager;
import com.flashcall.app.lib.core.config.ShowItem;
import com.norvetra.analytics.FlashEvents;
import com.tendcloud.tenddata.TCAgent;
import com.tm.mdr.flash.light.MainApp;

import java.util.ArrayList;
import java.util.List;

public class CallShowGridViewActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private GridView gridView;
    private List<ShowItem> items;
    private GridLayoutAnimationController layoutAnimation;
    SelectableItemAdapter adapter;
    private ImageView backButton;
    private ToggleButton toggle;
    private String selectedTag;

    /**
     * NEW_TASK is added only when the context is not an Activity, for example the application
     * context used when the argument is null.
     */
    public static void start(Context context) {
        Context ctx = context;
        if (context == null) {
            ctx = MainApp.getAppContext();
        }
        Intent intent = new Intent(ctx, CallShowGridViewActivity.class);
        if (!(ctx instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    @Override
    protected void setupContentView(Bundle savedInstanceState) {
        setContentView(R.layout.at);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "CallShowGridViewActivity");
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        backButton = (ImageView) findViewById(R.id.g_);
        gridView = (GridView) findViewById(R.id.gk);
        backButton.setOnClickListener(this);
        gridView.setOnItemClickListener(this);
        items = ConfigManager.getConfigBean().getShowItems();
        // Created with no animation; setupLayoutAnimation fills it in before the grid receives it.
        layoutAnimation = new GridLayoutAnimationController(this, null);
        setupLayoutAnimation();
        // The cast needs getShowItems to return an ArrayList; any other List type would throw
        // ClassCastException here.
        adapter = new SelectableItemAdapter(this, R.layout.a8, (ArrayList<ShowItem>) items);
        gridView.setLayoutAnimation(layoutAnimation);
        gridView.setAdapter(adapter);
    }

    /**
     * Cells animate in row order, left to right, and each column and row starts 10% of the
     * animation's duration after the previous one. CycleInterpolator(1) runs the loaded animation
     * through one full sine cycle.
     */
    private void setupLayoutAnimation() {
        layoutAnimation.setColumnDelay(0.1f);
        layoutAnimation.setDirection(GridLayoutAnimationController.DIRECTION_LEFT_TO_RIGHT);
        layoutAnimation.setDirectionPriority(GridLayoutAnimationController.PRIORITY_ROW);
        layoutAnimation.setAnimation(AnimationUtils.loadAnimation(this, R.anim.q));
        layoutAnimation.setRowDelay(0.1f);
        layoutAnimation.setInterpolator(new CycleInterpolator(1));
    }

    @Override
    protected void onResume() {
        super.onResume();
        FlashEvents.reportFlashshowListShow();
        TCAgent.onPageStart(this, "CallShowGridViewActivity");
        // Mark the toggle of the item that is currently in use.
        for (int i = 0; i < gridView.getChildCount(); i++) {
            toggle = (ToggleButton) gridView.getChildAt(i).findViewById(R.id.fj);
            selectedTag = (String) toggle.getTag();
            if (selectedTag != null && selectedTag.equals(ConfigManager.getSettings().selectedShowId)) {
                toggle.setChecked(true);
            } else {
                toggle.setChecked(false);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is passed as the id, and the item counts as selected when its title is the
        // selected one.
        CallShowActivity.start(this, items.get(position).background, items.get(position).title, position, items.get(position).title.equals(ConfigManager.getSettings().selectedShowId), items.get(position).icon);
        // The same animation is used for entering and exiting.
        this.overridePendingTransition(R.anim.r, R.anim.r);
        FlashEvents.reportFlashshow(items.get(position).title);
    }
}
