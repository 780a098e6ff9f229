/*
 * Plain mutable holder with public fields; an unset reminder has a null UUID and time 0.
 */
package com.samsung.android.sdk.composer.document.util;

/**
 * One reminder as the end tag stores it: the reminder's UUID and its time.
 */
public class ReminderDataUtil {
    public String reminderUuid = null;
    public long time = 0;
}
