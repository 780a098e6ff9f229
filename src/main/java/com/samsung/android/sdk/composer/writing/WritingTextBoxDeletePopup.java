/*
 * Floats a small "Delete" label over a parent RelativeLayout next to a given rectangle. The label
 * is built and added to the parent hidden when the object is constructed; show() places it inside
 * the parent's bounds, and it hides itself after four seconds. A touch down on it sends the stored
 * start and end indices to the listener and hides it, so the indices should be set before the
 * label is shown.
 */
package com.samsung.android.sdk.composer.writing;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.sdk.pen.util.SpenControlUtil;

class WritingTextBoxDeletePopup {
    /**
     * Read once when the class loads and used to choose between the old and new background setter.
     */
    private static final int SDK_VERSION = Build.VERSION.SDK_INT;

    private Context mContext = null;
    private TextView mDeleteTextPopup = null;
    private ViewGroup mParentLayout = null;
    /**
     * Start and end indices are only stored here and passed back on a touch; this class never
     * checks them.
     */
    private int mStartIndexInput = 0;
    private int mEndIndexInput = 0;
    /**
     * Created in init() with new Handler(), so it posts to the looper of the thread that
     * constructs the popup, which must have one.
     */
    private Handler mDeletePopupHandler = null;
    private DeletePopupListener mDeletePopupListener = null;

    private final Runnable hideDeletePopupRunable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public interface DeletePopupListener {
        void onDeleteLastSpeechInput(int startIndexInput, int endIndexInput);
    }

    public WritingTextBoxDeletePopup(Context context, ViewGroup parentLayout) {
        mContext = context;
        mParentLayout = parentLayout;
        init();
    }

    public void setListener(DeletePopupListener listener) {
        mDeletePopupListener = listener;
    }

    public TextView getDeleteTextPopupView() {
        return mDeleteTextPopup;
    }

    /**
     * A null rect places the label at the parent's top-left corner.
     */
    public void show(RectF rect) {
        if (rect == null) {
            rect = new RectF(0, 0, 0, 0);
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mDeleteTextPopup.getLayoutParams();

        // The label is shifted 40dp left of rect.left; at density 2 with rect.left 50 this gives
        // 50 - 80 = -30, which is then clamped to 0.
        lp.leftMargin = (int) rect.left
                - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, mContext.getResources().getDisplayMetrics());
        lp.topMargin = (int) rect.top;

        // Clamping keeps the label inside the parent; with a parent 1000px wide and a label 170px
        // wide, a left margin of 900 becomes 830.
        if (lp.leftMargin < 0) {
            lp.leftMargin = 0;
        } else if (lp.leftMargin + mDeleteTextPopup.getWidth() > mParentLayout.getWidth()) {
            lp.leftMargin = mParentLayout.getWidth() - mDeleteTextPopup.getWidth();
        }

        if (lp.topMargin < 0) {
            lp.topMargin = 0;
        } else if (lp.topMargin + mDeleteTextPopup.getHeight() > mParentLayout.getHeight()) {
            lp.topMargin = mParentLayout.getHeight() - mDeleteTextPopup.getHeight();
        }

        mDeleteTextPopup.setLayoutParams(lp);
        mDeleteTextPopup.setVisibility(View.VISIBLE);
        mDeleteTextPopup.bringToFront();

        // Any pending hide is removed before a new one is posted, so calling show again restarts
        // the four-second timer instead of hiding early.
        mDeletePopupHandler.removeCallbacks(hideDeletePopupRunable);
        mDeletePopupHandler.postDelayed(hideDeletePopupRunable, 4000);
    }

    public void hide() {
        if (mDeleteTextPopup != null) {
            mDeleteTextPopup.setVisibility(View.GONE);
        }
    }

    public void setStartIndexInput(int startIndex) {
        mStartIndexInput = startIndex;
    }

    public int getStartIndexInput() {
        return mStartIndexInput;
    }

    public void setEndIndexInput(int endIndex) {
        mEndIndexInput = endIndex;
    }

    public int getEndIndexInput() {
        return mEndIndexInput;
    }

    /**
     * The label is 85dp by 35dp, and it is added to the parent and hidden at once, so the parent
     * must be a RelativeLayout for the cast in show() to work.
     */
    private void init() {
        Resources res = mContext.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();

        RelativeLayout.LayoutParams deleteLayoutParams = new RelativeLayout.LayoutParams(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85, dm),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, dm));

        TextView deletePopup = new TextView(mContext);
        deletePopup.setLayoutParams(deleteLayoutParams);
        deletePopup.setGravity(Gravity.CENTER);
        deletePopup.setBackgroundColor(0xFFDCDCDC);
        deletePopup.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        deletePopup.setTypeface(null, Typeface.BOLD);

        // When the localized string is not found, "Delete" is used; either way the text is shown
        // in upper case.
        String stringDeleteText = SpenControlUtil.getMultiLanguage(mContext, "pen_string_delete_preset");
        if (stringDeleteText == null) {
            stringDeleteText = "Delete";
        }
        deletePopup.setText(stringDeleteText.toUpperCase());
        deletePopup.setTextColor(0xFF000000);

        setDeletePopupBackground(deletePopup);
        mParentLayout.addView(deletePopup);
        deletePopup.setVisibility(View.GONE);

        deletePopup.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consumed = false;

                // Only ACTION_DOWN is consumed; it fires the callback and then hides the label,
                // and other actions return false.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mDeletePopupListener != null) {
                        mDeletePopupListener.onDeleteLastSpeechInput(mStartIndexInput, mEndIndexInput);
                    }
                    hide();
                    consumed = true;
                }

                return consumed;
            }
        });

        mDeleteTextPopup = deletePopup;
        mDeletePopupHandler = new Handler();
    }

    /**
     * This background replaces the flat color set in init(): a darker layer under a lighter one.
     */
    @TargetApi(16)
    private void setDeletePopupBackground(TextView v) {
        Drawable[] layers = new Drawable[2];

        Resources res = mContext.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();

        GradientDrawable gradientDrawable1 = new GradientDrawable();
        gradientDrawable1.setColor(0xFFCACCCD);
        layers[0] = gradientDrawable1;

        GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setColor(0xFFDCDCDC);
        layers[1] = gradientDrawable2;

        LayerDrawable bgDrawable = new LayerDrawable(layers);
        // The top layer is inset 1dp left and right, 0.5dp at the top and 2dp at the bottom, so
        // the darker layer shows as a thin edge that is thickest at the bottom.
        bgDrawable.setLayerInset(1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, dm),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));

        if (bgDrawable != null) {
            // set background.
            if (SDK_VERSION < 16) {
                v.setBackgroundDrawable(bgDrawable);
            } else {
                v.setBackground(bgDrawable);
            }
        }
    }
}
