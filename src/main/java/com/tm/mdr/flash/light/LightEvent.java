/*
 * Immutable value: the source is fixed at construction and may be null when the sender names none.
 */
package com.tm.mdr.flash.light;

/**
 * Event: the torch was switched outside the torch page; the page follows AppUrls.debugEnabled.
 * The source, when there is one, names where the switch came from.
 */
public class LightEvent {
    private final String source;

    public LightEvent(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}
