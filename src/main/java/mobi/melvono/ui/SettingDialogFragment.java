/*
 * Supplies the locker settings dialog from LockerDialogs.createLockerSettingsDialog using the host
 * activity. LockerFragment names this class first when its settings button calls
 * LockerDialogs.showDialogFragment.
 */
package mobi.melvono.ui;

import android.app.Dialog;
import android.os.Bundle;

public class SettingDialogFragment extends ListenerDialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the same settings dialog as LockerDialogFragment, passing getActivity().
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return LockerDialogs.createLockerSettingsDialog(getActivity());
    }
}
