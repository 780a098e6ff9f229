/*
 * Callback types that MediaRecorderWrapper calls: MediaRecorderListener for state changes,
 * ActionListener for the recorder's info and error events, and TimeListener for the periodic time.
 */
package com.samsung.android.spen.libinterface;

/**
 * The listeners of a voice recorder: its state changes, its info and errors, and the recorded time.
 */
public interface MediaRecorderInterface {
    interface MediaRecorderListener {
        void onStarted();

        void onStopped();

        void onPaused();

        void onResumed();

        void onError();
    }

    interface ActionListener {
        /**
         * MediaRecorderWrapper passes what and extra from MediaRecorder's info callback here
         * unchanged.
         */
        void onInfo(int what, int arg);

        void onError(int what, int arg);
    }

    interface TimeListener {
        /** The recorded time in milliseconds. */
        void onUpdateTime(int time);
    }
}
