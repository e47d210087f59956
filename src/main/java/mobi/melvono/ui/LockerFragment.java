/*
 * Drives the lock-screen page: initViews wires each status view to a data source through
 * ViewBinder, and the lifecycle callbacks start and stop the shimmer and shake animations. Two
 * schedules feed slot "00701". Pre-loading runs from onCreate and after each pause, and
 * display-loading runs only while resumed; each trigger goes through a check method before any
 * load. A display load registers callbacks under the slot id that show the ad in adContainer,
 * report its events and close the page on click. The clean and boost tiles either raise a
 * diversion flag and close the page, or launch an activity with a cleaner action.
 */
package mobi.melvono.ui;

import android.app.Activity;
import android.common.log.LogTag;
import android.common.log.Logger;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import internal.monetization.AdStats;
import internal.monetization.DiversionFlags;
import internal.monetization.action.AdDisplayManager;
import internal.monetization.action.callback.DisplayTimeListener;
import internal.monetization.common.binding.DataSources;
import internal.monetization.common.binding.TimeBinding;
import internal.monetization.common.binding.ViewBinder;
import internal.monetization.common.utils.ChanceUtils;
import internal.monetization.common.utils.CleanerUtils;
import internal.monetization.common.utils.CollectionUtils;
import internal.monetization.common.utils.ScreenUtils;
import internal.monetization.filter.CompositeFilter;
import internal.monetization.filter.CountLimitFilter;
import internal.monetization.filter.Request;
import internal.monetization.filter.ShowChanceFilter;
import internal.monetization.filter.TimeIntervalFilter;
import internal.monetization.fragment.DialogFragmentHost;
import internal.monetization.activity.ActivityLauncher;
import internal.monetization.activity.LaunchCallbacks;
import internal.monetization.network.ConnectivityModuleHandler;
import internal.monetization.page.AdPage;
import internal.monetization.page.PageUtils;
import internal.monetization.tracker.CleanerTracker;
import mobi.melvono.LockerSettings;
import mobi.melvono.R;
import mobi.melvono.RemoteConfig;
import mobi.melvono.SdkConfig;
import mobi.melvono.nad.AdCacheManager;
import mobi.melvono.nad.AdError;
import mobi.melvono.nad.AdLoader;
import mobi.melvono.nad.NativeAd;

import java.text.SimpleDateFormat;
import java.util.HashMap;

/**
 * Lock-screen page that shows time, battery, connectivity, app info, clean/boost shortcuts and a
 * native ad in slot "00701". onResume() and onPause() swap the pre-load schedule and the display-load schedule
 * for that slot.
 */
@LogTag(tag = "LockerFragment")
public class LockerFragment extends DialogFragmentHost {

    /**
     * Found in initViews; onResume starts the shimmer on it, so the view must be bound before the
     * first resume.
     */
    private ShimmerTextView titleShimmerText;

    private ShakeImageView cleanIcon;

    private ShakeImageView boostIcon;

    /**
     * Assigned in bindAdContainer and used by loadAd and its callbacks, which show or hide it and
     * fill it with the ad view.
     */
    private ViewGroup adContainer;

    /**
     * Created lazily on the first onResume and reused across later resumes.
     */
    private Shimmer shimmer;
    /**
     * Both hold epoch milliseconds of the last pre-load and display-load attempt and start at 0,
     * so the first check finds its interval passed for any interval below the current epoch time.
     */
    private long lastPreLoadAdTime;
    private long lastLoadAdTime;

    /**
     * Set true only by the display-load error callback; while it is true, checkAndLoadAd loads
     * again even if the load interval has not passed.
     */
    private boolean loadAdFailed;

    public static LockerFragment newInstance() {
        return new LockerFragment();
    }

    /**
     * Pre-loading is scheduled here, before any view exists; it needs only the context, not
     * adContainer.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        schedulePreLoadAd(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.monsdk_lock_fragment_locker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shimmer == null) {
            shimmer = new Shimmer();
        }
        shimmer.start(titleShimmerText);

        startShake(cleanIcon);

        startShake(boostIcon);

        Context context = getContext();
        // The pre-load schedule is cancelled before the display-load one is set up, so while the
        // page is resumed only the display-load schedule runs from this fragment.
        cancelPreLoadAd(context);
        scheduleLoadAd(context);
    }

    @Override
    public void onPause() {
        // This mirrors onResume(): the shimmer and shakes stop, pre-loading resumes and the display-load
        // schedule is cancelled.
        super.onPause();

        shimmer.cancel();

        stopShake(cleanIcon);

        stopShake(boostIcon);

        Context context = getContext();
        schedulePreLoadAd(context);
        cancelLoadAd(context);
    }

    /**
     * Order matters: bindCleanAndBoostViews assigns cleanIcon and boostIcon before its shake
     * diversion enables one of them, and bindAdContainer assigns the adContainer that later
     * display loads use. The config is read once and shared by all binders.
     */
    private void initViews(View rootView) {

        Context appContext = getContext();
        SdkConfig config = ConnectivityModuleHandler.getConfig();

        titleShimmerText = (ShimmerTextView) findView(rootView, R.id.monsdk_lock_fgm_locker_shimmer);

        initBatteryPanel(appContext, rootView);

        bindAppInfo(appContext, rootView, config);

        bindTimeViews(appContext, rootView);

        bindCleanAndBoostViews(appContext, rootView, config);

        bindAdContainer(appContext, rootView, config);
    }

    /**
     * The airplane icon toggles between VISIBLE and GONE, and the wifi icon switches between two
     * drawables. The battery icon, percentage and charging icon each get their own battery source.
     */
    private void initBatteryPanel(Context appContext, View rootView) {

        ImageView airplaneIcon = (ImageView) findView(rootView, R.id.chargersdk_ic_airplane_mode);

        ViewBinder.bind(airplaneIcon,
                DataSources.airplaneMode(appContext),
                new DataSources.FlagVisibility<>(View.VISIBLE, View.GONE));

        ImageView wifiIcon = (ImageView) findView(rootView, R.id.chargersdk_ic_wifi);

        ViewBinder.bind(wifiIcon,
                DataSources.wifi(appContext),
                new DataSources.FlagImage<>(R.drawable.monsdk_lock_ic_wifi_on, R.drawable.monsdk_lock_tool_wifi_off));


        ImageView batteryIcon = (ImageView) findView(rootView, R.id.chargersdk_ic_battery);

        ViewBinder.bind(batteryIcon,
                DataSources.battery(appContext),
                new DataSources.BatteryLevelIcon<>());

        TextView batteryText = (TextView) findView(rootView, R.id.chargersdk_txt_battery);

        // With a battery value of 57 the "%d%%" format yields "57%"; the doubled percent sign is a
        // literal percent.
        ViewBinder.bind(batteryText,
                DataSources.battery(appContext),
                new DataSources.FormatText<>("%d%%"));

        ImageView chargingIcon = (ImageView) findView(rootView, R.id.chargersdk_ic_battery_charging);

        ViewBinder.bind(chargingIcon,
                DataSources.battery(appContext),
                new DataSources.ChargingVisibility<>(View.VISIBLE, View.GONE));

        // The settings button hands both dialog classes and the tag "Setting" to
        // LockerDialogs.showDialogFragment.
        findView(rootView, R.id.monsdk_lock_btn_setting)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LockerDialogs.showDialogFragment(LockerFragment.this,
                                SettingDialogFragment.class,
                                LockerDialogFragment.class,
                                "Setting",
                                null);
                    }
                });
    }

    /**
     * The icon and the title are each shown only when their config switch is on, and their content
     * is set only in that case.
     */
    private void bindAppInfo(Context appContext, View rootView, SdkConfig config) {

        ImageView infoIcon = (ImageView) findView(rootView, R.id.chargersdk_ic_app_icon);

        TextView infoTitle = (TextView) findView(rootView, R.id.chargersdk_ic_app_title);

        Integer visibility = (SdkConfig.Reader.isAppIconEnabled(config)) ? View.VISIBLE : View.GONE;

        infoIcon.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            // A positive icon resource from LockerSettings wins; zero or a negative value falls
            // back to the app's own icon.
            int resId = LockerSettings.getIconRes();
            if(resId > 0) {
                infoIcon.setImageResource(resId);
            } else {
                infoIcon.setImageResource(ScreenUtils.getAppIconRes(appContext));
            }
        }

        visibility = (SdkConfig.Reader.isAppTitleEnabled(config)) ? View.VISIBLE : View.GONE;

        infoTitle.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            // Title precedence is a non-empty config title, then a positive title resource from
            // LockerSettings, then the app name. Null and an empty string both count as empty for
            // TextUtils.isEmpty.
            String title = SdkConfig.Reader.getAppTitle(config);
            if (!TextUtils.isEmpty(title)) {
                infoTitle.setText(title);
            } else {
                int resId = LockerSettings.getTitleRes();
                if(resId > 0) {
                    infoTitle.setText(resId);
                } else {
                    infoTitle.setText(ScreenUtils.getAppNameRes(appContext));
                }
            }
        }
    }

    /**
     * Each date pattern is built with SimpleDateFormat's default locale, so day and month names
     * follow the device language. "HH:mm" gives a 24-hour time such as "09:05".
     */
    private void bindTimeViews(Context appContext, View rootView) {

        LinearLayout dateTimeLayout = (LinearLayout) findView(rootView, R.id.chargersdk_ll_time);

        RelativeLayout batteryTimeLayout = (RelativeLayout) findView(rootView, R.id.chargersdk_rl_battery);

        TextView timeText = (TextView) findView(rootView, R.id.chargersdk_txt_time);

        TextView dateText = (TextView) findView(rootView, R.id.chargersdk_txt_date);

        TextView dateTimeChargingText = (TextView) findView(rootView, R.id.chargersdk_txt_date_time_charging);

        TextView batteryText = (TextView) findView(rootView, R.id.chargersdk_txt_battery_percentage);

        TextView batteryTimeText = (TextView) findView(rootView, R.id.chargersdk_txt_battery_time);

        String timeFormat = appContext.getResources().getString(R.string.monsdk_lock_battery_time_text);

        ViewBinder.bind(timeText,
                DataSources.time(appContext),
                new TimeBinding.DateText<>(new SimpleDateFormat("HH:mm")));

        ViewBinder.bind(dateText,
                DataSources.time(appContext),
                new TimeBinding.DateText<>(new SimpleDateFormat("EEEE d MMMM")));

        // The date layout and the battery-time layout get opposite pairs, so in either charging
        // state one is VISIBLE and the other INVISIBLE, which keeps its space in the layout.
        ViewBinder.bind(dateTimeLayout,
                DataSources.battery(appContext),
                new DataSources.ChargingVisibility<>(View.INVISIBLE, View.VISIBLE));

        ViewBinder.bind(batteryTimeLayout,
                DataSources.battery(appContext),
                new DataSources.ChargingVisibility<>(View.VISIBLE, View.INVISIBLE));

        // dateTimeChargingText is bound twice: here to the battery source with a visibility pair,
        // and next to the time source with a date pattern.
        ViewBinder.bind(dateTimeChargingText,
                DataSources.battery(appContext),
                new DataSources.ChargingVisibility<>(View.VISIBLE, View.GONE));

        ViewBinder.bind(dateTimeChargingText,
                DataSources.time(appContext),
                new TimeBinding.DateText<>(new SimpleDateFormat("EEEE  MM/dd  HH:mm")));

        ViewBinder.bind(batteryText,
                DataSources.battery(appContext),
                new DataSources.FormatText<>("%d%%"));

        ViewBinder.bind(batteryTimeText,
                DataSources.battery(appContext),
                new DataSources.BatteryTimeText<>(appContext, timeFormat));

    }

    /**
     * The layout's visibility follows the clean/boost switch. The RAM text binding, the shake
     * diversion and both click handlers are set up whether or not the layout is shown.
     */
    private void bindCleanAndBoostViews(final Context appContext,
            View rootView, SdkConfig config) {

        View cleanAndBoostLayout = findView(rootView, R.id.monsdk_lock_layout_fun);

        cleanIcon = (ShakeImageView) findView(rootView, R.id.monsdk_lock_clean_shake_img);

        boostIcon = (ShakeImageView) findView(rootView, R.id.monsdk_lock_boost_shake_img);

        TextView cleanText = (TextView) findView(rootView, R.id.monsdk_lock_txt_clean_title);

        Integer visibility = (SdkConfig.Reader.isCleanBoostEnabled(config)) ? View.VISIBLE
                : View.GONE;

        cleanAndBoostLayout.setVisibility(visibility);

        String ramString = appContext.getString(R.string.monsdk_lock_ram);

        ViewBinder.bind(cleanText,
                DataSources.memory(appContext),
                new DataSources.MemoryText<>(ramString));

        tryShakeDiversion(appContext, config);

        // When CleanerUtils reports a cleaner available, the clean tile only sets
        // DiversionFlags.cleanRequested and closes the page. Otherwise it launches an activity,
        // applies the "start_cleaner" action with slot "00707" once that activity is launched, and
        // then closes the page.
        findView(rootView, R.id.monsdk_lock_layout_clean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // appContext was captured when the views were built; if it was null, the click
                // does nothing.
                if (appContext == null) {
                    return;
                }

                if (CleanerUtils.isCleanerAvailable(appContext)) {
                    DiversionFlags.cleanRequested = true;
                    PageUtils.close(getActivity());
                    return;
                }

                // Any throwable from the launch or the close is logged, and the page stays open if
                // the failure came before PageUtils.close.
                try {

                    // params is final so the launch callback can read it later; it is filled
                    // before the launch call.
                    final HashMap params = CollectionUtils.newHashMap();
                    params.put("slotId", "00707");

                    ActivityLauncher.launchActivity(appContext, null, "", "", new LaunchCallbacks.Listener() {
                        @Override
                        public void onLaunched(Activity activity) {
                            AdDisplayManager.start().setAction("start_cleaner", params).apply(activity);
                        }
                    });
                    PageUtils.close(getActivity());

                } catch (Throwable th) {
                    Logger.log("clean failed", th);
                }
            }
        });

        // The boost tile follows the same flow as the clean tile, but it sets
        // DiversionFlags.boostRequested and sends slot "00708".
        findView(rootView, R.id.monsdk_lock_layout_boost).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (appContext == null) {
                    return;
                }

                if (CleanerUtils.isCleanerAvailable(appContext)) {
                    DiversionFlags.boostRequested = true;
                    PageUtils.close(getActivity());
                    return;
                }

                try {

                    final HashMap params = CollectionUtils.newHashMap();
                    params.put("slotId", "00708");

                    ActivityLauncher.launchActivity(appContext, null, "", "", new LaunchCallbacks.Listener() {
                        @Override
                        public void onLaunched(Activity activity) {
                            AdDisplayManager.start().setAction("start_cleaner", params).apply(activity);
                        }
                    });
                    PageUtils.close(getActivity());
                } catch (Throwable th) {
                    Logger.log("boost failed", th);
                }

            }
        });
    }

    private void tryShakeDiversion(Context appContext, SdkConfig config) {

        // CompositeFilter combines three config-driven filters: a minimum time interval, a count
        // limit and a show chance. The request tags the check with adType "locker" and the shake
        // placement.
        boolean blocked = CompositeFilter
                .create()
                .addFilter(TimeIntervalFilter.create(SdkConfig.Reader.getShakeInterval(config)))
                .addFilter(CountLimitFilter.create(SdkConfig.Reader.getShakeCountLimit(config)))
                .addFilter(ShowChanceFilter.create(SdkConfig.Reader.getShakeShowChance(config)))
                .shouldBlock(appContext, Request
                        .Builder
                        .create()
                        .setAdType("locker")
                        .setPlacement("fn_locker_diversion_shake")
                        .setTag("fn_locker_diversion_shake").build());

        if (blocked == false) {

            // Shakes either the clean or the boost icon with equal chance.
            if (ChanceUtils.hit(50)) {
                // Only one icon is enabled per call, while onResume() calls startShake on both.
                cleanIcon.enableShake();
            } else {
                boostIcon.enableShake();
            }

            // Tracking happens only on the unblocked path, once per call, with the same placement
            // string used in the filter request.
            CleanerTracker.track(appContext, "locker",
                    "fn_locker_diversion_shake");
        }
    }

    /**
     * Hides adContainer when ads are off in config. loadAd sets it VISIBLE again at the start of
     * each display load, and the error callback sets it GONE.
     */
    private void bindAdContainer(Context appContext, View rootView, SdkConfig config) {

        adContainer = (ViewGroup) findView(rootView, R.id.chargersdk_layout_ad);

        Integer visibility = (SdkConfig.Reader.isAdEnabled(config)) ? View.VISIBLE
                : View.GONE;

        adContainer.setVisibility(visibility);

    }

    /**
     * Called from the ad's click callback. It closes the page, or only logs when the fragment has
     * no context, as when it is detached.
     */
    private void handleAdClick() {

        Context context = getContext();

        if (context == null) {
            Logger.logError("adClicked function , context is null");
            return;
        }

        PageUtils.close(getActivity());
    }

    /**
     * The null checks let these run before initViews has assigned the icons.
     */
    private void startShake(ShakeImageView imageView) {
        if (imageView != null) {
            imageView.startShake();
        }
    }

    private void stopShake(ShakeImageView imageView) {
        if (imageView != null) {
            imageView.stopShake();
        }
    }

    /**
     * When ads are off in config, no schedule is created. The config captured here is reused by
     * every trigger, so later config changes reach checkAndLoadAd only after the next onResume
     * reschedules.
     */
    private void scheduleLoadAd(final Context appContext) {

        final SdkConfig config = ConnectivityModuleHandler.getConfig();

        if (!SdkConfig.Reader.isAdEnabled(config)) {
            Logger.log("current ad open is false");
            return;
        }

        // The schedule name "fn_locker_load_ad" is also the key cancelLoadAd uses, so the two
        // strings must match for onPause to stop it.
        AdDisplayManager.schedule()
                .setSchedule(RemoteConfig.getSchedule("fn_locker_load_ad", 0L, 60 * 1000L))
                .setListener(new DisplayTimeListener() {
                    @Override
                    public void onTrigger(String dtKey) {
                        checkAndLoadAd(appContext, config);
                    }
                }).apply(appContext);
    }

    private void cancelLoadAd(Context appContext) {

        AdDisplayManager.cancel().setKey("fn_locker_load_ad").apply(appContext);
    }

    private void checkAndLoadAd(Context appContext, SdkConfig config) {

        Logger.log("check load ad start");
        boolean result = false;

        long current = System.currentTimeMillis();
        // After a failure, loadAdFailed alone makes result true, even a few seconds after the last
        // attempt.
        long adInterval = SdkConfig.Reader.getLoadAdInterval(config);

        boolean hasCache = AdCacheManager.getInstance()
                .getCachedAd("00701") != null;

        // With interval 30000 and the last load 20000 ms ago, intervalPassed is false. The load is
        // then skipped unless the previous one failed.
        boolean intervalPassed = ((current - lastLoadAdTime) >= adInterval);
        result = intervalPassed || loadAdFailed;

        if (result) {
            loadAd(appContext);
        } else {
            Logger.logFormat("check load ad false, %b %b", intervalPassed, loadAdFailed);
        }

    }

    /**
     * The attempt is recorded before loading: loadAdFailed is cleared and lastLoadAdTime set to
     * now. A load still in flight therefore counts toward the interval, and only its error
     * callback can make the next trigger retry early.
     */
    private void loadAd(final Context appContext) {

        loadAdFailed = false;
        lastLoadAdTime = System.currentTimeMillis();
        // One timestamp string from the host activity is attached to the start, error, success and
        // click events of this load.
        final String timestamp = Long.toString(PageUtils.getTimestamp(getActivity()));

        AdStats.trackAdEvent("start", "00701",
                AdPage.createExtra(timestamp, null, null));

        adContainer.setVisibility(View.VISIBLE);

        // The listener is registered under the slot id and then fetched back by the same id for
        // the loader, so registration must come before setAdListener.
        internal.monetization.ads.AdLoader.register("00701", new AdLoader.AdLoadListener() {

            @Override
            public void onError(AdError error) {

                Logger.log("lock loadAd onError: " + error.getMessage());
                // A failed load hides the container that loadAd just showed and sets loadAdFailed,
                // so the next trigger loads without waiting for the interval.
                adContainer.setVisibility(View.GONE);

                AdStats.trackAdEvent("error", "00701",
                        AdPage.createExtra(timestamp, error.getMessage(), null));

                loadAdFailed = true;
            }

            @Override
            public void onAdLoaded(NativeAd ad) {
                Logger.log("lock loadAd success");

                AdStats.trackAdEvent("success", "00701",
                        AdPage.createExtra(timestamp, null, null));

                // updateLockerState runs before the ad view is shown and reads the ad's feature
                // bits.
                updateLockerState(ad);
                loadAdFailed = false;
                // Old ad views are removed first, so the container holds only the new ad.
                adContainer.removeAllViews();
                ad.show(adContainer);
                // After show, the subtitle is moved from the library view to the layout's own
                // view and the library one emptied, so it shows once. Both ids must exist in
                // monsdk_lock_layout_locker_ad.
                TextView subtitleText = (TextView) findView(adContainer, R.id.monsdk_lock_ad_subtitle_text);
                TextView nadSubtitleText = (TextView) findView(adContainer, R.id.nad_native_ad_subtitle_text);
                Logger.log("lock loadad.... tv" + subtitleText.getText() + " nadTv " + nadSubtitleText.getText() );
                subtitleText.setText(nadSubtitleText.getText());
                nadSubtitleText.setText("");
            }

            @Override
            public void onAdClicked() {

                AdStats.trackAdEvent("click", "00701",
                        AdPage.createExtra(timestamp, null, null));

                handleAdClick();
            }
        });

        // The display load calls load(1) while preLoadAd calls load(2); both use the same slot and
        // ad layout.
        AdLoader loader = new AdLoader(appContext,
                "00701",
                R.layout.monsdk_lock_layout_locker_ad);

        loader.setAdListener(internal.monetization.ads.AdLoader.getListener("00701"));
        loader.load(1);

    }

    /**
     * Picks a keep chance from the ad's feature bits and, only when the host is a LockerActivity,
     * rolls it: a hit calls updateAdState(false) and a miss calls updateAdState(true).
     */
    private void updateLockerState(NativeAd ad) {
        if (null == ad) {
            return;
        }
        int features = ad.getFeatures();
        SdkConfig config = ConnectivityModuleHandler.getConfig();
        int defaultKeepChance = SdkConfig.Reader.getDefaultKeepChance(config);
        // The masks are tested in order, each needs all of its bits set, and the first match wins.
        // Features with both the 0x10000020 and 0x10000040 bits use the download chance; features
        // matching none of the three masks use the default chance.
        int keepChance = (0x10000020
                & features) == 0x10000020 ? SdkConfig.Reader.getDownloadKeepChance(config) : (0x10000040
                & features) == 0x10000040 ? SdkConfig.Reader.getAppKeepChance(config) : (0x10000010
                & features) == 0x10000010 ? SdkConfig.Reader.getWebPageKeepChance(config) : defaultKeepChance;
        android.support.v4.app.FragmentActivity activity = getActivity();
        if (null != activity && activity instanceof LockerActivity) {
            if (ChanceUtils.hit(keepChance)) {
                ((LockerActivity) activity).updateAdState(false);
            } else {
                ((LockerActivity) activity).updateAdState(true);
            }
        }
    }

    /**
     * Uses the same gate as scheduleLoadAd, with no schedule when ads are off, and the trigger
     * reuses the config captured here.
     */
    private void schedulePreLoadAd(final Context appContext) {

        final SdkConfig config = ConnectivityModuleHandler.getConfig();

        if (!SdkConfig.Reader.isAdEnabled(config)) {
            Logger.log("current ad open is false, do not pre load");
            return;
        }

        // The name "fn_locker_pre_load_ad" must match the key in cancelPreLoadAd, which onResume
        // uses to stop pre-loading.
        AdDisplayManager.schedule()
                .setSchedule(RemoteConfig.getSchedule("fn_locker_pre_load_ad", 0L, 60 * 1000L))
                .setListener(new DisplayTimeListener() {
                    @Override
                    public void onTrigger(String dtKey) {
                        checkAndPreLoadAd(appContext, config);
                    }
                }).apply(appContext);
    }

    private void cancelPreLoadAd(Context appContext) {

        AdDisplayManager.cancel().setKey("fn_locker_pre_load_ad").apply(appContext);
    }

    /**
     * Pre-loads only when no ad for "00701" is cached and the preload interval has passed. With an
     * interval of 60000, a last preload 90000 ms ago and an empty cache, the result is true; a
     * cached ad blocks it whatever the time.
     */
    private void checkAndPreLoadAd(Context appContext, SdkConfig config) {

        Logger.log("check pre load ad start");
        boolean result = false;

        long current = System.currentTimeMillis();
        long adInterval = SdkConfig.Reader.getPreloadAdInterval(config);

        boolean hasCache = AdCacheManager.getInstance()
                .getCachedAd("00701") != null;

        boolean intervalPassed = ((current - lastPreLoadAdTime) >= adInterval);
        result = !hasCache && intervalPassed;

        if (result) {
            preLoadAd(appContext);
        } else {
            Logger.logFormat("check pre load ad false, %b %b", hasCache, intervalPassed);
        }
    }

    private void preLoadAd(Context appContext) {
        // The time is stamped before loading, so a failed or slow pre-load still waits a full
        // interval before the next one.
        lastPreLoadAdTime = System.currentTimeMillis();

        AdStats.trackPreload("start", "00701", null);

        AdLoader loader = new AdLoader(appContext,
                "00701",
                R.layout.monsdk_lock_layout_locker_ad);

        // No listener is registered here; the loader takes the one looked up for "00701", which
        // loadAd's register call sets.
        loader.setAdListener(internal.monetization.ads.AdLoader.getListener("00701"));
        loader.load(2);
    }
}
