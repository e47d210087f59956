/*
 * Records user-interface and flash-show events by sending each one down two channels. Each public
 * report method first calls sendEvent, which hands the event name and up to three string values to
 * b.a under the fixed group "flash_light", then calls TCAgent.onEvent with the application context
 * from MainApp. Methods that take a string pass it as the first value and as the TCAgent label,
 * and the others pass nulls and no label. The class keeps no state, and its methods can be called
 * in any order.
 */
package com.norvetra.analytics;

import com.c.a.a.a.f.Logger;
import com.tendcloud.tenddata.TCAgent;
import com.tm.mdr.flash.light.MainApp;

import mobi.anasutil.anay.lite.b;

public class FlashEvents {

    /**
     * Callers fill unused value slots with null, and the final argument to b.a is always null.
     */
    private static void sendEvent(String key,
                                  String value1,
                                  String value2,
                                  String value3) {

        b.a("flash_light", key, value1, value2, value3, null);
    }


    /**
     * Calls the no-argument b.a(); no report method here calls it, so callers invoke it themselves
     * when they need it.
     */
    public static void flush() {
        b.a();
    }

    /**
     * This is the only event that uses two value slots, and createdTime goes only to sendEvent,
     * not to TCAgent, whose label is content alone.
     */
    public static void reportFeedback(String content, String createdTime) {
        sendEvent("light_feed_back_content", content, createdTime, null);
        TCAgent.onEvent(MainApp.getAppContext(),"light_feed_back_content",content);
    }

    public static void reportHomepageSwitch() {
        sendEvent("Click_Homepage_Switch", null, null,null);
        TCAgent.onEvent(MainApp.getAppContext(),"Click_Homepage_Switch");
    }

    public static void reportHomepagePosition(String index) {
        sendEvent("Click_Homepage_Position", index, null,null);
        TCAgent.onEvent(MainApp.getAppContext(),"Click_Homepage_Position",index);
    }

    /**
     * Also writes a fixed text through Logger.error; only this method and reportBrightpageTab do
     * so.
     */
    public static void reportHomepageTab() {
        sendEvent("Click_Homepage_Tab", null, null,null);
        TCAgent.onEvent(MainApp.getAppContext(),"Click_Homepage_Tab");
        Logger.error("首页");
    }

    public static void reportHomepageShow() {
        sendEvent("Homepage_Show", null, null,null);
        TCAgent.onEvent(MainApp.getAppContext(),"Homepage_Show");
    }

    public static void reportBrightpageTab() {
        sendEvent("Click_Brightpage_Tab", null, null,null);
        TCAgent.onEvent(MainApp.getAppContext(),"Click_Brightpage_Tab");
        Logger.error("屏幕亮度页");
    }

    public static void reportSettingShow() {
        sendEvent("Setting_Show", null, null,null);
        TCAgent.onEvent(MainApp.getAppContext(),"Setting_Show");
    }

    public static void reportBrightpageShow() {
        sendEvent("Brightpage_Show", null, null,null);
        TCAgent.onEvent(MainApp.getAppContext(),"Brightpage_Show");
    }

    /**
     * onOff is passed unchanged as both value1 and the TCAgent label, so the caller decides its
     * string form; the same holds for reportSettingNotificationBar and reportFlashshowSwitch.
     */
    public static void reportSettingCallLed(String onOff) {
        sendEvent("Click_Setting_Call_Led", onOff, null,null);
        TCAgent.onEvent(MainApp.getAppContext(),"Click_Setting_Call_Led", onOff);
    }

    public static void reportSettingNotificationBar(String onOff) {
        sendEvent("Click_Setting_Notification_Bar", onOff, null,null);
        TCAgent.onEvent(MainApp.getAppContext(),"Click_Setting_Notification_Bar",onOff);
    }

    public static void reportFlashshowSwitch(String onOff) {
        sendEvent("Click_Flashshow_Switch", onOff, null,null);
        TCAgent.onEvent(MainApp.getAppContext(),"Click_Flashshow_Switch",onOff);
    }

    public static void reportFlashshowButton( ) {
        sendEvent("Click_Flashshow_Button",  null, null,null);
        TCAgent.onEvent(MainApp.getAppContext(),"Click_Flashshow_Button");
    }

    public static void reportFlashshowUsing(String content) {
        sendEvent("Click_Flashshow_Using",   content, null,null);
        TCAgent.onEvent(MainApp.getAppContext(),"Click_Flashshow_Using",content);
    }

    public static void reportFlashshow(String content ) {
        sendEvent("Click_Flashshow",   content, null,null);
        TCAgent.onEvent(MainApp.getAppContext(),"Click_Flashshow",content);
    }


    public static void reportFlashshowListShow(  ) {
        sendEvent("Flashshow_List_Show",   null, null,null);
        TCAgent.onEvent(MainApp.getAppContext(),"Flashshow_List_Show");
    }

    public static void reportFlashshowHomepageShow(String content  ) {
        sendEvent("Flashshow_Homepage_Show",   content, null,null);
        TCAgent.onEvent(MainApp.getAppContext(),"Flashshow_Homepage_Show",content);
    }

    /**
     * Together with reportFlashshowDownloadCompleted below, this brackets a download: both send
     * the same content string, so the two events can be paired by that value.
     */
    public static void reportFlashshowDownload(String content  ) {
        sendEvent("Flashshow_Download",   content, null,null);
        TCAgent.onEvent(MainApp.getAppContext(),"Flashshow_Download",content);
    }

    public static void reportFlashshowDownloadCompleted(String content  ) {
        sendEvent("Flashshow_Download_Completed",   content, null,null);
        TCAgent.onEvent(MainApp.getAppContext(),"Flashshow_Download_Completed",content);
    }

}
