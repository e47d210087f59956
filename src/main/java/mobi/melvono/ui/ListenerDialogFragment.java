/*
 * Extends DialogFragment so callers can attach cancel, dismiss and show listeners. DialogFragment
 * registers itself as its dialog's cancel and dismiss listener, so callers' listeners are stored
 * here and called after the superclass has handled each event. The show listener is pushed onto
 * the dialog in setupDialog and in the setter, so it takes effect whether it is set before or
 * after the dialog exists.
 */
package mobi.melvono.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;

public class ListenerDialogFragment extends DialogFragment {

    private DialogInterface.OnCancelListener cancelListener;
    private DialogInterface.OnDismissListener dismissListener;
    private DialogInterface.OnShowListener showListener;

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        if (getDialog() != null) {
            getDialog().setOnShowListener(showListener);
        }
    }

    /**
     * Stored for a dialog created later, and applied now if the dialog already exists.
     */
    public void setOnShowListener(DialogInterface.OnShowListener onShowListener) {
        showListener = onShowListener;
        if (getDialog() != null) {
            getDialog().setOnShowListener(showListener);
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }
}
