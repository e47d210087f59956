package mobi.melvono.ui;

import android.app.Dialog;
import android.os.Bundle;

import internal.monetization.fragment.DialogFragmentCompat;

public class LockerDialogFragment extends DialogFragmentCompat {

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        // Same dialog factory as SettingDialogFragment, but given j().
        return LockerDialogs.createLockerSettingsDialog(j());
    }
}
