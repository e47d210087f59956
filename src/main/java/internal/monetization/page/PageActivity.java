/*
 * Activity started by PageLauncher that claims its page's callback by the id in its intent. It
 * builds its content view with that callback, then reports its creation, and lets the callback
 * handle a back press first.
 */
package internal.monetization.page;

import android.app.Activity;
import android.os.Bundle;

import android.common.log.Logger;

/**
 * Hosts one page that PageLauncher shows.
 */
public class PageActivity extends Activity {

    private PageLauncher.PageCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // PageLauncher counts ids up from 0, so the -1 default for a missing extra finds no
        // callback.
        callback = PageLauncher.getInstance().take(getIntent().getIntExtra(PageLauncher.EXTRA_PAGE_ID, -1));
        // No callback when the page was already shown once, e.g. the task is restored after the
        // process died.
        if (callback == null) {
            finish();
            return;
        }
        Logger.log("show page of " + getIntent().getStringExtra(PageLauncher.EXTRA_FUNCTION));
        // The content is set before onActivityCreated, so the callback sees its page already
        // attached to the activity.
        setContentView(callback.createPage(this));
        callback.onActivityCreated(this);
    }

    @Override
    public void onBackPressed() {
        // The callback is null only when onCreate finished early, and the default back handling
        // then runs.
        if (callback != null && callback.onBackPressed(this)) {
            return;
        }
        super.onBackPressed();
    }
}
