/*
 * Supplies a dialog built by LockerDialogs.createLockerSettingsDialog. LockerFragment's settings
 * button passes this class, together with SettingDialogFragment, to
 * LockerDialogs.showDialogFragment.
 */
package mobi.melvono.ui;

import android.app.Dialog;
import android.os.Bundle;

public class LockerDialogFragment extends ListenerDialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Same dialog factory as SettingDialogFragment, but given getContext().
        return LockerDialogs.createLockerSettingsDialog(getContext());
    }
}
