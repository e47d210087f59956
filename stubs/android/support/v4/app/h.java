/*
 * Stand-in for the support library's Fragment under the obfuscated name the code uses (h). It
 * hands every call on to the real android.support.v4.app.Fragment: the framework calls the real
 * lifecycle methods, which call the short names the code overrides, whose own bodies call super.
 */
package android.support.v4.app;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class h extends Fragment {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        a(savedInstanceState);
    }

    /** onCreate. */
    public void a(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    /** onCreateView. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        a(view, savedInstanceState);
    }

    /** onViewCreated. */
    public void a(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public final void onStart() {
        e();
    }

    /** onStart. */
    public void e() {
        super.onStart();
    }

    @Override
    public final void onResume() {
        v();
    }

    /** onResume. */
    public void v() {
        super.onResume();
    }

    @Override
    public final void onPause() {
        w();
    }

    /** onPause. */
    public void w() {
        super.onPause();
    }

    @Override
    public final void onStop() {
        f();
    }

    /** onStop. */
    public void f() {
        super.onStop();
    }

    @Override
    public final void onDestroyView() {
        g();
    }

    /** onDestroyView. */
    public void g() {
        super.onDestroyView();
    }

    @Override
    public final void onDestroy() {
        x();
    }

    /** onDestroy. */
    public void x() {
        super.onDestroy();
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        d(isVisibleToUser);
    }

    /** setUserVisibleHint. */
    public void d(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        b(hidden);
    }

    /** onHiddenChanged. */
    public void b(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        a(requestCode, permissions, grantResults);
    }

    /** onRequestPermissionsResult. */
    public void a(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** getActivity. */
    public final i l() {
        return (i) getActivity();
    }

    /** getContext. */
    public final Context j() {
        return getContext();
    }

    /** getResources. */
    public final Resources m() {
        return getResources();
    }

    /** isHidden. */
    public final boolean r() {
        return isHidden();
    }

    /** isVisible. */
    public final boolean s() {
        return isVisible();
    }

    /** getView. */
    public final View u() {
        return getView();
    }
}
