/*
 * A support-library fragment whose only addition is findView, a plain lookup of a view by id under
 * the given root.
 */
package internal.monetization.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * A support fragment that shows the SDK's dialog fragments (LockerDialogs.showDialogFragment).
 */
public class DialogFragmentHost extends Fragment {

    public View findView(View root, int id) {
        return root.findViewById(id);
    }
}
