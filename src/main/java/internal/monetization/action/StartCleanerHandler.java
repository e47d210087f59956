/*
 * Takes one intent action and asks PageLauncher to show a page that the callback builds as a
 * CleanerResultPage. For any other action it returns false, so IntentDispatcher offers the intent
 * to its remaining handlers.
 */
package internal.monetization.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import internal.monetization.page.AdPage;
import internal.monetization.page.PageLauncher;
import mobi.melvono.ui.CleanerResultPage;

/**
 * Takes the lock page's "start_cleaner" action (Clean or Boost, told apart by the slotId in
 * extra_param) and shows the cleaner's result page, as the cleaner pop does.
 */
public class StartCleanerHandler implements IntentDispatcher.Handler {

    @Override
    public boolean handle(Context context, Intent intent) {
        if (!"start_cleaner".equals(intent.getAction())) {
            return false;
        }
        PageLauncher.getInstance().show(false, "fn_cleaner", new PageLauncher.PageCallback() {
            @Override
            public AdPage createPage(Context context) {
                // The page is built from the context PageLauncher passes to the callback, not from
                // the one the intent arrived with.
                return new CleanerResultPage(context);
            }

            @Override
            public void onActivityCreated(Activity activity) {
            }

            @Override
            public boolean onBackPressed(Activity activity) {
                return true;
            }
        });
        // Returning true makes IntentDispatcher stop here, so no later handler sees this action.
        return true;
    }
}
