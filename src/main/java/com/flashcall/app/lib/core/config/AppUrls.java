package com.flashcall.app.lib.core.config;

/**
 * App-wide flags the screens share.
 */
public class AppUrls {
    /** The torch is on, as the torch page shows it. */
    public static boolean debugEnabled;
    /** Set when a sub-screen opens from settings: the torch page skips its next page report. */
    public static boolean logEnabled;
    /** The page shown last, for page tracking; the torch page until another page sets it. */
    public static String fragmentTag = "flashlightFragment";
}
