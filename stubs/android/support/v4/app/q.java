/*
 * Stand-in for the support library's FragmentTransaction, the type the obfuscated manager m.a()
 * returns: hands each call on to the real FragmentTransaction.
 */
package android.support.v4.app;

public class q {
    private final FragmentTransaction transaction;

    q(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** add. */
    public q a(int containerViewId, Fragment fragment) {
        transaction.add(containerViewId, fragment);
        return this;
    }

    /** setTransition. */
    public q a(int transit) {
        transaction.setTransition(transit);
        return this;
    }

    /** hide. */
    public q b(Fragment fragment) {
        transaction.hide(fragment);
        return this;
    }

    /** show. */
    public q c(Fragment fragment) {
        transaction.show(fragment);
        return this;
    }

    /** commit. */
    public int c() {
        return transaction.commit();
    }

    /** commitAllowingStateLoss. */
    public int d() {
        return transaction.commitAllowingStateLoss();
    }

    /** commitNow. */
    public void e() {
        transaction.commitNow();
    }

    /** commitNowAllowingStateLoss. */
    public void f() {
        transaction.commitNowAllowingStateLoss();
    }
}
