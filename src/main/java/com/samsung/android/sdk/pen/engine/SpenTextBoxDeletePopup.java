/*
 * Shows a small Delete button inside a parent layout near a text position and, when it is touched,
 * reports a stored start and end input index to a listener. The constructor builds the button
 * once, adds it to the parent hidden, and creates a Handler. show places the button, makes it
 * visible and schedules it to hide itself after four seconds. A touch down calls the listener and
 * hides the button at once. Callers set the index range through the setters beforehand, since the
 * touch handler reads the fields at the moment of the touch.
 */
package com.samsung.android.sdk.pen.engine;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.RectF;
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

class SpenTextBoxDeletePopup {

    /**
     * Receives the start and end indices last set on the popup when the user presses the button.
     */
    public static interface DeletePopupListener  {
        public void onDeleteLastSpeechInput(int startInput, int endInput) ;
    }

    private Context mContext = null;
    private TextView mDeleteTextPopup = null;
    private ViewGroup mParentLayout = null;
    private int mStartIndexInput = 0;
    private int mEndIndexInput = 0;
    private Handler mDeletePopupHandler = null;
    private DeletePopupListener mDeletePopupListener = null;

    /**
     * Must run on a thread with a Looper, normally the UI thread, because init creates a Handler
     * bound to the current thread's looper and adds a view to the parent.
     */
    public SpenTextBoxDeletePopup(Context context, ViewGroup parent) {
        mContext = context;
        mParentLayout = parent;
        init();
    }

    public void setListener(DeletePopupListener actionListener) {
        mDeletePopupListener = actionListener;
    }

    public TextView getDeleteTextPopupView() {
        return mDeleteTextPopup;
    }

    /**
     * A null position is treated as the origin. The button is placed 40 dp left of pos.left and at
     * pos.top, then clamped inside the parent. With pos.left at 100 px and density 2, the left
     * margin is 100 - 80 = 20 px. With pos.left at 50 px it would be -30, so it becomes 0.
     */
    public void show(RectF pos) {
        if (pos == null) {
            pos = new RectF(0,0,0,0);
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mDeleteTextPopup.getLayoutParams();
        params.leftMargin = (int)pos.left - (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, mContext.getResources().getDisplayMetrics()) ;
        params.topMargin = (int)pos.top;
        if (params.leftMargin < 0) {
            params.leftMargin = 0;
        } else if (params.leftMargin+mDeleteTextPopup.getWidth() > mParentLayout.getWidth()) {
            params.leftMargin = mParentLayout.getWidth() - mDeleteTextPopup.getWidth();
        }

        if (params.topMargin < 0) {
            params.topMargin = 0;
        } else if (params.topMargin+mDeleteTextPopup.getHeight() > mParentLayout.getHeight()) {
            params.topMargin = mParentLayout.getHeight() - mDeleteTextPopup.getHeight();
        }

        mDeleteTextPopup.setLayoutParams(params);
        mDeleteTextPopup.setVisibility(View.VISIBLE);
        mDeleteTextPopup.bringToFront();
        // Removing the pending hide first restarts the four-second timer, so repeated show calls
        // keep the button visible for four seconds after the latest one.
        mDeletePopupHandler.removeCallbacks(hideDeletePopupRunable);
        mDeletePopupHandler.postDelayed(hideDeletePopupRunable, 4000);
    }

    public void hide() {
        if (mDeleteTextPopup != null) {
            mDeleteTextPopup.setVisibility(View.GONE);
        }
    }

    public void setStartIndexInput(int index) {
        mStartIndexInput = index;
    }

    public int getStartIndexInput() {
        return mStartIndexInput;
    }

    public void setEndIndexInput(int index) {
        mEndIndexInput = index;
    }

    public int getEndIndexInput() {
        return mEndIndexInput;
    }

    private void init() {
        Resources res = mContext.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();

        // Button size is fixed at 85 by 35 dp, converted to pixels for the current display.
        RelativeLayout.LayoutParams deleteLayoutParams = new RelativeLayout.LayoutParams(
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85, dm),
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, dm));

        // Delete button
        TextView deletePopup = new TextView(mContext);
        deletePopup.setLayoutParams(deleteLayoutParams);
        deletePopup.setGravity(Gravity.CENTER);
        deletePopup.setBackgroundColor(0xffdcdcdc);
        deletePopup.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        // Style 1 is bold.
        deletePopup.setTypeface(null, 1);
        String stringDeleteText = SpenControlUtil.getMultiLanguage(mContext, "pen_string_delete_preset");
        // Falls back to English when no localized string is found; the label is upper-cased either
        // way.
        if(stringDeleteText == null){
            stringDeleteText = "Delete";
        }
        deletePopup.setText(stringDeleteText.toUpperCase());
        deletePopup.setTextColor(Color.BLACK);

        setDeletePopupBackground(deletePopup);

        mParentLayout.addView(deletePopup);
        // Starts hidden; only show makes it visible.
        deletePopup.setVisibility(View.GONE);

        deletePopup.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isConsumed = false ;
                // Only the down event acts and is consumed. Other actions return false and pass
                // through.
                if (event.getAction()==MotionEvent.ACTION_DOWN) {
                    if(mDeletePopupListener != null) {
                        mDeletePopupListener.onDeleteLastSpeechInput(mStartIndexInput, mEndIndexInput);
                    }
                    hide();
                    isConsumed = true ;
                }
                return isConsumed ;
            }
        });

        mDeleteTextPopup = deletePopup;
        // Created on the constructing thread, so the delayed hide runs on that thread's looper.
        mDeletePopupHandler = new Handler();
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setDeletePopupBackground(TextView v) {
        Drawable bg = null;
        Drawable[] layers = new Drawable[2];
        Resources res = mContext.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        GradientDrawable deleteActiveShape = new GradientDrawable();
        deleteActiveShape.setColor(0xffcacccd);
        layers[0] = deleteActiveShape;
        GradientDrawable deleteSelectedShape = new GradientDrawable();
        deleteSelectedShape.setColor(0xffdcdcdc);
        layers[1] = deleteSelectedShape;
        LayerDrawable deleteSelectedDrawable = new LayerDrawable(layers);
        deleteSelectedDrawable.setLayerInset(1,
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm),  //left
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, dm),  //top
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm),   //right
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm)); //bottom
        bg = deleteSelectedDrawable;

        if( bg != null ) {
            // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
            if (SDK_VERSION < 16) {
                v.setBackgroundDrawable(bg);
            } else {
                v.setBackground(bg);
            }
        }
    }

    /**
     * show posts this with a 4000 ms delay and removes any pending copy before each repost.
     */
    private final Runnable hideDeletePopupRunable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private static final int SDK_VERSION = android.os.Build.VERSION.SDK_INT;

}
