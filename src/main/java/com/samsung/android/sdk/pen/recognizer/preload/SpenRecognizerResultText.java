package com.samsung.android.sdk.pen.recognizer.preload;

/**
 * The text recognition result, under whose name SpenRecognizerResultContext logs.
 */
public class SpenRecognizerResultText {
}
