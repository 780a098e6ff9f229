package com.samsung.android.sdk.composer;

/**
 * @hide
 *
 */
public abstract class SpenAnalyticsListener {

    /**
     * @param screen_id anlytics_screen_id
     * @hide
     */
    public void onInsertLog(String screen_id) {}

    /**
     * @param screen_id anlytics_screen_id
     * @param event_id  analytics_event_id
     * @hide
     */
    public void onInsertLog(String screen_id, String event_id) {}

    /**
     * @param screen_id  anlytics_screen_id
     * @param event_id   analytics_event_id
     * @param event_data analytics_event_data
     * @hide
     */
    public void onInsertLog(String screen_id, String event_id, String event_data) {}

    /**
     * @param screen_id screen_id
     * @param event_id  event_id
     * @hide
     */
    public void onInsertLog(String screen_id, String event_id, int event_data) {}

    /**
     * @param screen_id  anlytics_screen_id
     * @param event_id   analytics_event_id
     * @param event_data1 analytics_event_data1
     * @param event_data2 analytics_event_data2
     * @hide
     */
    public void onInsertLog(String screen_id, String event_id, String event_data1, int event_data2) {}
}
