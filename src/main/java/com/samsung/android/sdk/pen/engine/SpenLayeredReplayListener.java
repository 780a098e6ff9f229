/*
 * Replay progress callback that also names the layer and id being replayed, followed by
 * completion.
 */
package com.samsung.android.sdk.pen.engine;

/**
 * Told of the progress of a layered replay.
 */
public interface SpenLayeredReplayListener {
    void onProgressChanged(int progress, int layerId, int id);
    void onCompleted();
}
