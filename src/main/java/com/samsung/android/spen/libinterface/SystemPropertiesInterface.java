/*
 * Reads a system property by key; the call may throw when the platform lacks it.
 */
package com.samsung.android.spen.libinterface;

/**
 * The device platform's system properties: a property's value by key.
 */
public interface SystemPropertiesInterface {
    String get(String key) throws Exception;
}
