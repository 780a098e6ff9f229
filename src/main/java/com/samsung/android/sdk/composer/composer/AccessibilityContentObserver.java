/*
 * Watches three secure accessibility settings with one ContentObserver. register and unregister
 * are guarded by a flag so that they pair up. The framework then calls the subclass's onChange on
 * the thread of the handler given to the constructor.
 */
package com.samsung.android.sdk.composer.composer;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

/**
 * Observes the accessibility settings (services on, enabled services, touch exploration) while
 * registered; the subclass says what a change does.
 */
public abstract class AccessibilityContentObserver extends ContentObserver {
    /**
     * True from a completed register until the next unregister, so a second register call does not
     * subscribe this observer again.
     */
    private boolean mRegistered = false;

    public AccessibilityContentObserver(Handler handler) {
        super(handler);
    }

    public void register(ContentResolver resolver) {
        if (mRegistered || resolver == null) {
            return;
        }
        resolver.registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.ACCESSIBILITY_ENABLED), false, this);
        resolver.registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES), false, this);
        resolver.registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.TOUCH_EXPLORATION_ENABLED), false, this);
        mRegistered = true;
    }

    public void unregister(ContentResolver resolver) {
        if (!mRegistered || resolver == null) {
            return;
        }
        // One call drops all three subscriptions, because they share this observer.
        resolver.unregisterContentObserver(this);
        mRegistered = false;
    }
}
