/*
 * Stand-in for the support library's FragmentManager under the obfuscated name the code uses (m):
 * hands each call on to the real FragmentManager.
 */
package android.support.v4.app;

import java.util.List;

public class m {
    private final FragmentManager manager;

    public m(FragmentManager manager) {
        this.manager = manager;
    }

    /** beginTransaction. */
    public q a() {
        return new q(manager.beginTransaction());
    }

    /** getFragments. */
    public List<Fragment> c() {
        return manager.getFragments();
    }
}
