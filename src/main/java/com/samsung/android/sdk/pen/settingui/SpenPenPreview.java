/*
 * Adds three setter-only values to SpenBrushPreview: the pen's real size, its point count and its
 * end margin. Both constructors pass straight to the parent, so the preview draws as
 * SpenBrushPreview does.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The stroke preview of one size button of the pen size view: a brush preview that also keeps
 * the pen's real size, its point count and its end margin.
 */
class SpenPenPreview extends SpenBrushPreview {
    private float mOriginalStrokeSize;
    private int mStrokePointNum;
    private int mStrokeEndMargin;

    public SpenPenPreview(Context context) {
        super(context);
    }

    public SpenPenPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setOriginalStrokeSize(float size) {
        mOriginalStrokeSize = size;
    }

    void setStrokePointNum(int pointNum) {
        mStrokePointNum = pointNum;
    }

    void setStrokeEndMargin(int margin) {
        mStrokeEndMargin = margin;
    }
}
