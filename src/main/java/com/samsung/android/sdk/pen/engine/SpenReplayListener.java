/*
 * Replay progress callback with an id, followed by one completion call.
 */
package com.samsung.android.sdk.pen.engine;

/**
 * Told of the progress of a replay.
 */
public interface SpenReplayListener {
    void onProgressChanged(int progress, int id);
    void onCompleted();
}
