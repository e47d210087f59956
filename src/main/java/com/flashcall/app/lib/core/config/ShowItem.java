/*
 * A plain holder for one theme, filled by ConfigBean.fromJson. Any field may be null when its key
 * is missing.
 */
package com.flashcall.app.lib.core.config;

/**
 * One call-show theme. background is an asset path, or an http(s) URL of a file the cache
 * downloads; a name ending in "gif" is drawn as a GIF, anything else is played as a video. icon
 * and head are image URIs (assets://, http://).
 */
public class ShowItem {
    /**
     * The key that getShowItem matches and that Settings.selectedShowId stores.
     */
    public String title;
    public String background;
    public String icon;
    public String head;

    @Override
    public String toString() {
        return "ShowItem{title=" + title + ", background=" + background + ", icon=" + icon + ", head=" + head + "}";
    }
}
