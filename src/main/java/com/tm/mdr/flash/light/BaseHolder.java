package com.tm.mdr.flash.light;

/**
 * Event: the home page is shown again, so its ad is reloaded.
 */
public class BaseHolder {
}
