/*
 * Splits a full class name at its last dot into package and simple name. The other fields are
 * filled from the simple name or with fixed defaults.
 */
package com.samsung.android.sdk.pen.plugin.framework;

/**
 * What the plug-in manager knows of one installed plug-in: its type, class and name.
 */
public class SpenPluginInfo {
    /** "Pen" or "Recognizer". */
    public String type;
    public String packageName;
    public String canonicalClassName;
    public String pluginNameUri;
    public int version;
    public String iconImageUri;
    public boolean hasPrivateKey;

    SpenPluginInfo(String type, String className) {
        // The name needs a dot; with none, dot is -1 and substring throws.
        int dot = className.lastIndexOf('.');
        this.type = type;
        packageName = className.substring(0, dot);
        canonicalClassName = className.substring(dot + 1);
        pluginNameUri = canonicalClassName;
        version = 1;
        iconImageUri = canonicalClassName;
        hasPrivateKey = false;
    }
}
