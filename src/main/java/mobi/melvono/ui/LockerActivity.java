/*
 * Shows LockerFragment above the lock screen and keeps the static LockScreenState.isLockShown flag
 * true from onCreate until onDestroy, so other code can tell the lock page is up.
 */
package mobi.melvono.ui;

import android.common.log.LogTag;
import android.common.log.Logger;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import internal.monetization.LockScreenState;

/**
 * The lock-screen page: shows LockerFragment over the lock screen. LockScreenState.isLockShown is
 * true while it exists.
 */
@LogTag(tag = "LockerActivity")
public class LockerActivity extends android.support.v4.app.FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setShowWhenLocked exists only from API 27 (O_MR1); older releases need the window flag
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        LockScreenState.isLockShown = true;
        // A recreated activity gets the fragment back from its saved state, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, LockerFragment.newInstance())
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        LockScreenState.isLockShown = false;
        super.onDestroy();
    }

    /**
     * Told by the page from the keep chance of the ad it shows.
     */
    public void updateAdState(boolean adState) {
        // The state is only logged; nothing here keeps or acts on it.
        Logger.log("ad state " + adState);
    }
}
