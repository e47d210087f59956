/*
 * Previews one call-show item passed in by intent extras and lets the user make it the active
 * show. initViews reads the extras, and loadBackground chooses between an asset path, a cached
 * remote file and a download. A download runs through ResourceCache with a progress bar and ends
 * in showPreview, which puts either a GIF on gifView or a file path on the LED surface. choose
 * runs the entry animation and writes the item's title to selectedShowId. onStop cancels the
 * download and frees the surface and GIF, and onRestart loads the preview again.
 */
package com.tm.mdr.flash.light.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.arfa.flashlight.R;

import com.flashcall.app.lib.core.config.ConfigManager;
import com.flashcall.app.lib.core.config.ShowItem;
import com.flashcall.app.lib.core.common.ImageLoadHelper;
import com.c.a.a.a.f.Logger;
import com.norvetra.resource.cache.ResourceCache;
import com.norvetra.analytics.FlashEvents;
import com.flashkit.core.base.lib.util.BackgroundRunner;
import com.flashkit.core.base.lib.util.DeviceUtils;
import com.flashkit.core.base.lib.util.GifRecycler;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.tendcloud.tenddata.TCAgent;
import com.tm.mdr.flash.light.MainApp;
import com.tm.mdr.flash.light.view.CallLedSurfaceView;
import com.tm.mdr.flash.light.view.CustomCallShowLayout;

import java.io.File;
import java.io.IOException;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class CallShowActivity extends BaseActivity {
    /**
     * Remote URL or asset path of the preview; it is also the key for cancelling the download in
     * onStop.
     */
    String bgPath;
    /**
     * Item title, used for analytics, for matching the ShowItem in startEntryAnimation and for the
     * spaceman badge check.
     */
    String title;
    private TextView titleText;
    private CustomCallShowLayout showLayout;
    private String iconPath;
    private int itemId;
    private boolean selected;
    private CallLedSurfaceView ledSurface;
    private ImageView thumbView;
    private View previewView;
    private NumberProgressBar progressBar;
    private GifImageView gifView;
    private ImageView spacemanBadge;
    private ObjectAnimator bounceAnimator;
    private ObjectAnimator labelAnimator;
    /**
     * selectedShowId as it was when the screen opened; onDestroy compares it with the current
     * value.
     */
    private String currentSelection;

    /**
     * Each argument goes into an extra under a string key that initViews reads back. A null
     * context falls back to the application context.
     */
    public static void start(final Context context, String bgPath, String bgTiTle, int id, boolean selected, String icon) {
        Context ctx = context;
        if (context == null) {
            ctx = MainApp.getAppContext();
        }
        Intent intent = new Intent(ctx, CallShowActivity.class);
        intent.putExtra("CallShowItemBg", bgPath);
        intent.putExtra("CallShowItemBgTiTle", bgTiTle);
        intent.putExtra("CallShowItemBgId", id);
        intent.putExtra("CallShowSelected", selected);
        intent.putExtra("CallShowItemBgIcon", icon);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, "CallShowActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "CallShowActivity");
    }

    @Override
    protected void setupContentView(Bundle savedInstanceState) {
        setContentView(R.layout.as);
        showLayout = (CustomCallShowLayout) findViewById(R.id.gf);
        progressBar = (NumberProgressBar) findViewById(R.id.gj);
        previewView = findViewById(R.id.gh);
        titleText = (TextView) findViewById(R.id.gi);
        thumbView = (ImageView) findViewById(R.id.gg);
        // Initialises the shared ResourceCache with this activity; loadBackground, showPreview and
        // onStop all go through that same instance.
        ResourceCache.getInstance().init(this);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        findViewById(R.id.g_).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        gifView = (GifImageView) showLayout.findViewById(R.id.gu);
        ledSurface = (CallLedSurfaceView) showLayout.findViewById(R.id.gt);
        spacemanBadge = (ImageView) showLayout.findViewById(R.id.gx);
        // Snapshot taken before any choice is made on this screen.
        currentSelection = ConfigManager.getSettings().selectedShowId;

        bgPath = getIntent().getStringExtra("CallShowItemBg");
        title = getIntent().getStringExtra("CallShowItemBgTiTle");
        iconPath = getIntent().getStringExtra("CallShowItemBgIcon");
        // Missing extras default to 0 and false. A missing background string leaves bgPath null,
        // which loadBackground ignores.
        itemId = getIntent().getIntExtra("CallShowItemBgId", 0);
        selected = getIntent().getBooleanExtra("CallShowSelected", false);

        // The preview stays hidden until showPreview makes it visible, so only the thumbnail is
        // seen while a download runs.
        previewView.setVisibility(View.INVISIBLE);
        loadBackground(bgPath);
        if (selected) {
            titleText.setText(R.string.dl);
        }
        ImageLoadHelper.loadImage(iconPath, thumbView);
        if ("spaceman".equals(title)) {
            spacemanBadge.setVisibility(View.VISIBLE);
        } else {
            spacemanBadge.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * There are three outcomes. A null path does nothing. A path starting with "http" is
     * downloaded when it is not cached and previewed from the cache otherwise. Any other path,
     * such as shows/a.gif, is read as an asset.
     */
    private void loadBackground(String bgPath) {
        if (bgPath == null) {
            return;
        }
        if (bgPath.startsWith("http")) {
            if (needsDownload(bgPath)) {
                // getFile is called before the download starts, and its result is not used here.
                ResourceCache.getInstance().getFile(bgPath);
                downloadWithProgress(progressBar, bgPath);
            } else {
                showPreview(bgPath, false);
            }
        } else {
            showPreview(bgPath, true);
        }
    }

    /**
     * The media type is chosen only by the suffix. A path ending in "gif" becomes a GifDrawable,
     * read from asset bytes or from the cached file. Any other path is passed to the LED surface
     * as the cached file's absolute path, so isAssets matters only in the GIF branch.
     */
    private void showPreview(final String bgPath, boolean isAssets) {
        GifDrawable drawable;
        if (bgPath.endsWith("gif")) {
            ledSurface.setVisibility(View.INVISIBLE);
            gifView.setVisibility(View.VISIBLE);
            try {
                if (isAssets) {
                    byte[] data = DeviceUtils.readAssetBytes(MainApp.getAppContext(), bgPath);
                    drawable = new GifDrawable(data);
                } else {
                    drawable = new GifDrawable(ResourceCache.getInstance().getFile(bgPath));
                }
                gifView.setBackgroundDrawable(drawable);
            } catch (IOException e) {
                // A failed GIF read is only printed; the code below still shows the preview and
                // hides the thumbnail.
                e.printStackTrace();
            }
        } else {
            ledSurface.setVisibility(View.VISIBLE);
            gifView.setVisibility(View.INVISIBLE);
            File file = ResourceCache.getInstance().getFile(bgPath);
            ledSurface.setSource(file.getAbsolutePath());
        }
        // Runs after both branches, so the preview replaces the thumbnail once any background has
        // been set.
        previewView.setVisibility(View.VISIBLE);
        thumbView.setVisibility(View.GONE);
    }

    // A remote resource needs a download when it is not in the local cache yet.
    private boolean needsDownload(String url) {
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            return !ResourceCache.getInstance().isCached(url);
        }
        return false;
    }

    /**
     * The download event is reported before the "http" check. On success the preview is built from
     * the now-cached URL; on failure only the progress bar is hidden and the thumbnail stays.
     */
    private void downloadWithProgress(final NumberProgressBar progressBar, final String url) {
        FlashEvents.reportFlashshowDownload(title);
        if (url.startsWith("http")) {
            progressBar.setVisibility(View.VISIBLE);
            ResourceCache.getInstance().download(url, new ResourceCache.DownloadListener() {
                @Override
                public void onSuccess(String path) {
                    FlashEvents.reportFlashshowDownloadCompleted(title);
                    progressBar.setVisibility(View.INVISIBLE);
                    showPreview(url, false);
                }

                @Override
                public void onFailure(String error) {
                    progressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onProgress(String path, int done, int total) {
                    // The double math keeps the division from flooring to 0. For example, 350 of
                    // 1000 bytes gives 0.35 * 100 = 35 percent.
                    int percent = (int) ((1.0 * done / total) * 100);
                    progressBar.setProgress(percent);
                    Logger.debug("load:" + done + "/" + total);
                }
            });
        }
    }

    /**
     * Bounces the preview sideways over 1.5 s through -50, 50 and 0 px. When that ends, the title
     * changes to "Using" and rises 100 px and back over 1 s. The selection is saved at once,
     * without waiting for the animation.
     */
    private void startEntryAnimation() {
        bounceAnimator = ObjectAnimator.ofFloat(previewView, "translationX", new float[]{-50F, 50, 0F, 0F});
        bounceAnimator.setDuration(1500);
        bounceAnimator.setInterpolator(new BounceInterpolator());
        bounceAnimator.setRepeatCount(0);
        bounceAnimator.start();

        labelAnimator = ObjectAnimator.ofFloat(titleText, "translationY", new float[]{0F, -100, 0F, 0F});
        labelAnimator.setDuration(1000);
        labelAnimator.setRepeatCount(0);
        FlashEvents.reportFlashshowUsing(title);
        bounceAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                titleText.setText("Using");
                labelAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        // The item is saved only if it is not already selected, a ShowItem with the same title
        // exists, and that item has both a background and an icon. The loop stops at the first
        // title match either way, and the toast appears only when something was saved.
        List<ShowItem> list = ConfigManager.getConfigBean().getShowItems();
        if (!ConfigManager.getSettings().selectedShowId.equals(title)) {
            for (ShowItem item : list) {
                if (item.title.equals(title)) {
                    if (item.background != null && item.icon != null) {
                        ConfigManager.getSettings().selectedShowId = title;
                        ConfigManager.saveSettings();
                        Toast.makeText(this, getString(R.string.av), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }

        }
    }

    /**
     * Takes a View so it has a click handler's signature; it only starts startEntryAnimation.
     */
    public void choose(View view) {
        startEntryAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The cancel runs through BackgroundRunner rather than on the main thread.
        BackgroundRunner.execute(new Runnable() {
            @Override
            public void run() {
                ResourceCache.getInstance().cancel(bgPath);
            }
        });

        // The surface is released here and again in onDestroy, and onRestart loads the preview
        // again. The null checks cover calls made before initViews has run.
        if (ledSurface != null) {
            ledSurface.release();
        }

        GifRecycler.recycle(gifView);
        // Clears the GIF view's background after recycling, so the view no longer holds the
        // drawable.
        findViewById(R.id.gu).setBackgroundResource(0);
        System.gc();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Needed because onStop released the surface and recycled the GIF. A remote file that
        // finished downloading is cached by now, so it previews directly.
        loadBackground(bgPath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ledSurface != null) {
            ledSurface.release();
        }
        if (!ConfigManager.getSettings().selectedShowId.equals(currentSelection)) {
        }
    }
}
