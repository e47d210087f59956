/*
 * Stand-in for FlycoTabLayout's OnTabSelectListener (not served), under the short member names the
 * code writes: a(int) when another tab is selected, b(int) when the selected tab is tapped again.
 */
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    /** onTabSelect. */
    void a(int position);

    /** onTabReselect. */
    void b(int position);
}
