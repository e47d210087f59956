package mobi.melvono.ui;

import android.app.Dialog;
import android.os.Bundle;

public class SettingDialogFragment extends ListenerDialogFragment {

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }

    /**
     * Builds the same settings dialog as LockerDialogFragment, passing l().
     */
    @Override
    public Dialog c(Bundle savedInstanceState) {
        return LockerDialogs.createLockerSettingsDialog(l());
    }
}
