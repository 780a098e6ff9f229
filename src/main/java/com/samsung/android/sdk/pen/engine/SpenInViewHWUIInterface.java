/*
 * Extends the in-view backend contract with window attach and detach hooks and access to the
 * current and external textures by texture type. It also switches action links and takes their
 * listener, gives a per-page canvas cache file path, and sets and reads a maximum height.
 */
package com.samsung.android.sdk.pen.engine;

import com.samsung.android.sdk.pen.util.SpenTextureInfo;

/**
 * A SpenSurfaceView backend that draws through the view's hardware canvas: the calls of
 * SpenInViewInterface and those it takes besides.
 */
public interface SpenInViewHWUIInterface extends SpenInViewInterface {
    void onAttachedToWindow();
    void onDetachedFromWindow();
    SpenTextureInfo[] getCurrentTexture(int textureType);
    boolean setExternalTexture(int textureType, SpenTextureInfo[] textureInfo);
    void resetExternalTexture(int textureType);
    boolean isActionLinkEnabled();
    boolean setActionLinkEnabled(boolean isEnabled);
    void setActionLinkListener(SpenActionLinkListener listener);
    String getCanvasCacheFilePath(int page);
    void setMaxHeight(int height);
    int getMaxHeight();
}
