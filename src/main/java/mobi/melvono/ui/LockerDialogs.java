/*
 * Builds and shows the lock page's dialogs: a plain settings alert with a title and an OK button,
 * and a helper that makes a DialogFragment by reflection and shows it through a host's fragment
 * manager.
 */
package mobi.melvono.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import internal.monetization.fragment.DialogFragmentHost;
import mobi.melvono.R;

/**
 * The lock page's dialogs.
 */
public class LockerDialogs {

    /**
     * The lock page's settings dialog.
     */
    public static Dialog createLockerSettingsDialog(Context context) {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.monsdk_lock_setting_title)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /**
     * Shows a new dialogClass fragment with the arguments under the tag, in the host's fragment
     * manager; fallbackClass is used when dialogClass cannot be made.
     */
    public static void showDialogFragment(DialogFragmentHost host, Class<? extends DialogFragment> dialogClass,
            Class<? extends DialogFragment> fallbackClass, String tag, Bundle args) {
        DialogFragment fragment;
        try {
            // newInstance needs a public no-argument constructor; any failure, such as an abstract
            // class or a throwing constructor, falls through to fallbackClass.
            fragment = dialogClass.newInstance();
        } catch (Exception e) {
            try {
                fragment = fallbackClass.newInstance();
            } catch (Exception e2) {
                // When neither class can be built, nothing is shown and the caller is not told.
                return;
            }
        }
        // Arguments go on before show, so the fragment has them when it is created.
        fragment.setArguments(args);
        fragment.show(host.getFragmentManager(), tag);
    }
}
