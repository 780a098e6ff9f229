/*
 * Plain public fields, filled by the manager, with no checks of their own.
 */
package com.samsung.android.sdk.pen.recognizer;

/**
 * What SpenRecognizerManager tells of an installed recognizer, and what it matches to create one.
 */
public class SpenRecognizerInfo {
    public String name;
    public int version;
    public String className;
    public String iconImageUri;
    public boolean hasPrivateKey;
}
