/*
 * A single platform call that answers the level of a system feature; implementations may throw.
 */
package com.samsung.android.spen.libinterface;

/**
 * The device platform's package manager call: the level of a system feature.
 */
public interface PackageManagerInterface {
    int getSystemFeatureLevel(String featureName) throws Exception;
}
