/*
 * Stand-in for FlycoTabLayout's OnTabSelectListener (not served): onTabSelect(int) when another tab
 * is selected, onTabReselect(int) when the selected tab is tapped again.
 */
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
