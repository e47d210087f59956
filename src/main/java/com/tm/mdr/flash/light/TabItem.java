/*
 * Immutable implementation of the tab library's CustomTabEntity: each getter returns the value
 * given to the constructor, unchanged.
 */
package com.tm.mdr.flash.light;

import com.flyco.tablayout.listener.CustomTabEntity;

/**
 * One tab of the home screen's tab bar: a title and its selected and unselected icons.
 */
public class TabItem implements CustomTabEntity {
    private final String title;
    private final int selectedIcon;
    private final int unselectedIcon;

    /**
     * Nothing is checked; the values reach the tab layout exactly as given.
     */
    public TabItem(String title, int selectedIcon, int unselectedIcon) {
        this.title = title;
        this.selectedIcon = selectedIcon;
        this.unselectedIcon = unselectedIcon;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return selectedIcon;
    }

    @Override
    public int getTabUnselectedIcon() {
        return unselectedIcon;
    }
}
