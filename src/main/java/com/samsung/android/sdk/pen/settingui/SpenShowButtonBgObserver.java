/*
 * Watches one system setting and restyles every added button when it changes. Each button keeps
 * its drawable name and colors so its background can be rebuilt: the named drawable from the app's
 * package when the setting is nonzero, otherwise a ripple over its mask color. The observer
 * registers in the constructor, so close must be called to unregister it. After close the context
 * is null, and both addButtonBackground and onChange do nothing.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.ContentObserver;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.samsung.android.sdk.pen.util.SPenUtilImage;

import java.util.ArrayList;

/**
 * Follows the system's "show button shapes" setting: while it is on, the added buttons get their
 * shape drawable as background, otherwise a ripple. Closing unbinds the buttons' drawables.
 */
class SpenShowButtonBgObserver extends ContentObserver {
    private static final String SHOW_BUTTON_BACKGROUND = "show_button_background";

    private Context mContext;
    private SPenUtilImage mUtilImage;
    /**
     * The buttons added so far. All are restyled on each change and unbound on close.
     */
    private final ArrayList<Button> mButtons = new ArrayList<Button>();

    private static final class Button {
        final View view;
        final String backgroundName;
        final int maskColor;
        final int rippleColor;

        Button(View view, String backgroundName, int maskColor, int rippleColor) {
            this.view = view;
            this.backgroundName = backgroundName;
            this.maskColor = maskColor;
            this.rippleColor = rippleColor;
        }
    }

    SpenShowButtonBgObserver(Context context, SPenUtilImage utilImage) {
        // A main-looper handler makes onChange run on the UI thread, where views must be changed.
        super(new Handler(Looper.getMainLooper()));
        mContext = context;
        mUtilImage = utilImage;
        // false means only changes to exactly this setting's URI are delivered.
        context.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(SHOW_BUTTON_BACKGROUND), false, this);
    }

    /**
     * Adds the button and gives it the background the setting asks for now.
     */
    void addButtonBackground(View button, String backgroundName, int maskColor, int rippleColor) {
        // Ignored after close or for a null view. The same view added twice is kept twice.
        if (mContext == null || button == null) {
            return;
        }
        Button item = new Button(button, backgroundName, maskColor, rippleColor);
        mButtons.add(item);
        applyBackground(item, isShowButtonBackground());
    }

    @Override
    public void onChange(boolean selfChange) {
        if (mContext == null) {
            return;
        }
        boolean show = isShowButtonBackground();
        for (Button item : mButtons) {
            applyBackground(item, show);
        }
    }

    void close() {
        if (mContext != null) {
            mContext.getContentResolver().unregisterContentObserver(this);
        }
        if (mUtilImage != null) {
            // Drawables are unbound only while an image helper is set; the list is emptied either
            // way.
            for (Button item : mButtons) {
                mUtilImage.unbindDrawables(item.view);
            }
        }
        mButtons.clear();
        mUtilImage = null;
        mContext = null;
    }

    private boolean isShowButtonBackground() {
        ContentResolver resolver = mContext.getContentResolver();
        // A missing setting counts as 0, which means off.
        return Settings.System.getInt(resolver, SHOW_BUTTON_BACKGROUND, 0) != 0;
    }

    private void applyBackground(Button item, boolean show) {
        Drawable background = null;
        if (show) {
            // The name is looked up in the host app's package. If it is not found, the background
            // stays null and the view's background is removed.
            int id = mContext.getResources().getIdentifier(item.backgroundName, "drawable",
                    mContext.getPackageName());
            if (id != 0) {
                background = mContext.getResources().getDrawable(id, mContext.getTheme());
            }
        } else {
            // With no content, the ripple draws only its touch effect, bounded by the mask color
            // drawable.
            background = new RippleDrawable(ColorStateList.valueOf(item.rippleColor), null,
                    new ColorDrawable(item.maskColor));
        }
        item.view.setBackground(background);
    }
}
