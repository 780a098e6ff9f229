/*
 * Shows a magnified writing pad docked near the bottom of the view, with a movable stroke box over
 * the canvas; what is written on the pad is scaled into the canvas region under the box. Each
 * touch first goes through onTouchSelection, which picks a state such as box move, box resize, pad
 * move, strip resize or drawing; onTouchEvent then routes drawing input to SpenNotePadDrawing and
 * eraser-style input to the ActionListener. The box and pad positions live in shared fields
 * (mBoxStartX/Y, mBoxHeight, mPadRect, mCanvasRect), and checkBox, updateBox, updateLayout and
 * updatePad clamp and resync them, mostly in that order, asking the listener to pan or move the
 * canvas when the box would leave the visible area. start adds the views and must run before
 * anything is drawn, stop removes them, and close releases the resources. MoveHandler advances the
 * box after a lift inside the auto-move strip, and BoxView dims everything outside the box and
 * animates its moves.
 */
package com.samsung.android.sdk.pen.engine;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.PathInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.util.SPenUtilImage;
import com.samsung.android.sdk.pen.util.SPenUtilText;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import com.samsung.android.sdk.pen.util.SpenUtilLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

class SpenNotePad extends View {
   public static final String TAG = "ZoomPad";
   private Context mContext;
   private ActionListener mActionListener;
   private SpenNotePadDrawing mDrawing;
   private Bitmap mReferenceBackground;
   private boolean mEnable;
   private final float mOnePT;
   private static final float SIGMA = 1.0E-4F;
   private static final float SIGMAX = 1.0F;
   /**
    * Smallest allowed box height in pixels; initialize sets it to the drawing-area height divided
    * by 3.5, and STROKE_BOX_HEIGHT_MAX is the upper bound that getStrokeBoxHeightMax recomputes
    * whenever sizes change.
    */
   private int STROKE_BOX_HEIGHT_LIMIT;
   private float STROKE_BOX_HEIGHT_MAX;
   private float STROKE_BOX_HEIGHT_LIMIT_FLOAT;
   private static final int STROKE_BOX_LINE_COLOR = -16020522;
   /**
    * STROKE_BOX_RESIZE is read as a plain integer and multiplied by mOnePT wherever it is used,
    * while the _GAP, _WIDTH and border values are already pixel sizes from getDimensionPixelSize.
    */
   private int STROKE_BOX_RESIZE;
   private int STROKE_BOX_RESIZE_GAP;
   private int STROKE_BOX_WIDTH;
   private int STROKE_PAD_BORDER_WIDTH;
   /**
    * These sizes are dp counts and are multiplied by mOnePT where used; BUTTON_HEIGHT * mOnePT is
    * the height of the button bar at the top of the pad, and the drawing area is the pad height
    * minus that bar.
    */
   private int BUTTON_WIDTH;
   private int BUTTON_HEIGHT;
   private int PAD_HANDLER_WIDTH;
   private int PAD_HANDLE_WIDTH;
   private int PAD_HANDLE_HEIGHT;
   private int PAD_HANDLE_MARGIN_BOTTOM;
   /**
    * mState holds one of these values. onTouchSelection sets it on ACTION_DOWN and setButtonState
    * sets it to a button value; onTouchEvent only feeds input to the drawing when it is STATE_DRAW
    * (9).
    */
   private static final int STATE_NONE = 0;
   private static final int STATE_BOX_MOVE = 1;
   private static final int STATE_BOX_RESIZE = 2;
   private static final int STATE_PAD_MOVE = 3;
   private static final int STATE_PAD_MOVING_RECT = 5;
   private static final int STATE_BTN_LEFT = 6;
   private static final int STATE_BTN_RIGHT = 7;
   private static final int STATE_BTN_ENTER = 8;
   private static final int STATE_DRAW = 9;
   private static final int STATE_BTN_UP = 10;
   private static final int STATE_BTN_DOWN = 11;
   private static final int PAD_BG_COLOR = 855638016;
   private int mState;
   private Resources mSdkResources;
   private ViewGroup mParent;
   protected LayoutInflater mInflater;
   private RelativeLayout mRelative;
   private MoveHandler mMoveHandler;
   private float mAutoMoveArea;
   public boolean isArabic;
   /**
    * Size of this view, set by setScreenSize and onLayout; while either is 0, checkBox, updateBox
    * and updatePad only floor the box origin and skip all clamping.
    */
   private int mScreenWidth;
   private int mScreenHeight;
   private int mBitmapWidth;
   private int mBitmapHeight;
   /**
    * Maps Android tool types to action codes that onTouchEvent reads: 2 draws through
    * onTouchInput, 3 erases and 4 removes on the pad, and 3, 4 and 5 are also forwarded with
    * onViewTouchEvent. SparseIntArray.get returns 0 for an unmapped tool type, so such input takes
    * none of these paths.
    */
   private SparseIntArray mToolAndActionMap;
   private boolean mIsStrokeDrawing;
   private boolean mIsMultiTouch;
   private boolean mBoxHeightChange;
   /**
    * Five slots, of which start fills only index 2 (handle for left-to-right layouts) and index 4
    * (handle for right-to-left layouts); BoxView draws one of them as the resize handle.
    */
   private Bitmap[] mBitmap;
   private boolean isPadAutoMoving;
   private boolean mLeftButton;
   private boolean mRightButton;
   private boolean mEnterButton;
   private boolean mUpButton;
   private boolean mDownButton;
   /**
    * Box origin relative to (mScreenStartX, mScreenStartY); its view position is origin plus
    * start, as in getStrokeBoxRectF. mBoxHeight is its height in view pixels, and its width is
    * mBoxHeight * mBoxRate.
    */
   private float mBoxStartX;
   private float mBoxStartY;
   private float mBoxHeight;
   /**
    * Pad width divided by the drawing-area height, so the box always has the drawing area's aspect
    * and maps onto it with one scale factor.
    */
   private float mBoxRate;
   /**
    * Written by updateBox when save is true; the Enter button returns the box to this X and the
    * pan to mDeltaSaveX, much like a carriage return to the start of the line.
    */
   private float mBoxSaveStartX;
   private float mBoxSaveStartY;
   /**
    * Start of the canvas inside the view. mScreenStartY is mRealScreenStartY clamped at 0, while
    * mRealScreenStartY keeps negative values for getCanvasRectF, absoluteCoordinate and the crop
    * offset.
    */
   private int mScreenStartX;
   private int mScreenStartY;
   private int mRealScreenStartY;
   /**
    * Current pan in canvas units, floored by setPanAndZoom, with mMaxDeltaX/Y as the pan limits
    * and mRatio as zoom; a pan of d canvas units shifts the canvas by d * mRatio pixels on screen.
    */
   private float mDeltaX;
   private float mDeltaY;
   private float mDeltaSaveX;
   private float mRatio;
   private float mMaxDeltaX;
   private float mMaxDeltaY;
   private int mTimeAnimation;
   private static final int SDK_VERSION = Build.VERSION.SDK_INT;
   /**
    * Canvas bounds in view pixels from getCanvasRectF; it is rebuilt by setPanAndZoom,
    * setScreenSize, setScreenStart and start, and checkBox keeps the box inside it.
    */
   private RectF mCanvasRect;
   /**
    * mPadRect is the whole pad in view pixels, button bar included. mAutoMovingRect is the strip
    * at the inner end of the drawing area where a lift schedules an automatic advance of the box.
    */
   private RectF mPadRect;
   private RectF mAutoMovingRect;
   private Paint mDimPaint;
   private Paint mTransparentPaint;
   private Paint mAntiAliasPaint;
   private Paint mBoxPaint;
   private PointF mPrePoint;
   private SpenHapticSound mSpenHapticSound;
   private boolean mIsToolTip;
   private SPenUtilImage mImageUtil;
   private SPenUtilText mTextUtil;
   private SpenUtilLayout mLayoutUtil;
   private SpenHoverPointerIconWrapper mHoverPointer;
   /**
    * Copy of the last event taken in the drawing state. When its action is ACTION_MOVE (2), a
    * stroke or erase is in progress, which blocks the navigation buttons and the close button.
    * preToolType is the action code of that event.
    */
   private MotionEvent preEvent;
   private int preToolType;
   private BoxView mBoxView;
   private int mOffset;
   private ImageButton btMoveHandler;
   /**
    * Reused by BoxView.onDraw for the handle destination; close sets it to null, after which
    * onDraw returns at once.
    */
   RectF dstRect;
   Paint clearPaint;
   PorterDuffXfermode clearB;
   /**
    * Maps button index 0..4 to STATE_BTN_LEFT, RIGHT, ENTER, UP and DOWN, in the order makeLayout
    * reads the buttons from its layout.
    */
   int[] buttonState;
   int buttonIndex;

   /**
    * Reads sizes from layout resources, builds the paints and wires the drawing callbacks. Pad
    * geometry is only computed later by initialize, so mPadRect stays empty until start or
    * setBoxHeight runs.
    */
   @TargetApi(17)
   public SpenNotePad(Context context, boolean enabledGLDrawFuture) {
      super(context);
      this.STROKE_BOX_HEIGHT_LIMIT = 30;
      this.STROKE_BOX_HEIGHT_MAX = 0.0F;
      this.STROKE_BOX_HEIGHT_LIMIT_FLOAT = 30.0F;
      this.mState = 0;
      this.mSdkResources = null;
      this.mInflater = null;
      this.mMoveHandler = null;
      this.isArabic = true;
      this.mBitmapWidth = 0;
      this.mBitmapHeight = 0;
      this.mToolAndActionMap = new SparseIntArray(10);
      this.mIsStrokeDrawing = false;
      this.mIsMultiTouch = false;
      this.mBoxHeightChange = true;
      this.isPadAutoMoving = false;
      this.mLeftButton = true;
      this.mRightButton = true;
      this.mEnterButton = true;
      this.mUpButton = true;
      this.mDownButton = true;
      this.mBoxStartX = 0.0F;
      this.mBoxStartY = 0.0F;
      this.mBoxHeight = 0.0F;
      this.mBoxRate = 0.0F;
      this.mBoxSaveStartX = 0.0F;
      this.mBoxSaveStartY = 0.0F;
      this.mScreenStartX = 0;
      this.mScreenStartY = 0;
      this.mRealScreenStartY = 0;
      this.mDeltaX = 0.0F;
      this.mDeltaY = 0.0F;
      this.mRatio = 1.0F;
      this.mMaxDeltaX = 0.0F;
      this.mMaxDeltaY = 0.0F;
      this.mTimeAnimation = 150;
      this.mPrePoint = null;
      this.mIsToolTip = false;
      this.mHoverPointer = null;
      this.preEvent = null;
      this.mOffset = 0;
      this.dstRect = new RectF();
      this.clearPaint = new Paint();
      this.clearB = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
      this.buttonState = new int[]{6, 7, 8, 10, 11};
      this.buttonIndex = 0;
      this.mContext = context;
      DisplayMetrics mDisplayMetrics = context.getResources().getDisplayMetrics();
      // Pixels per dp; used to turn every dp-based size into pixels.
      this.mOnePT = mDisplayMetrics.density;
      this.mImageUtil = new SPenUtilImage(context, "", 1.0F);
      this.mLayoutUtil = new SpenUtilLayout(context);
      this.mTextUtil = new SPenUtilText(context);
      this.STROKE_BOX_RESIZE = this.mLayoutUtil.getInteger("zoompad_selected_handle_size");
      this.STROKE_BOX_RESIZE_GAP = this.mLayoutUtil.getDimensionPixelSize("zoompad_selected_handle_margin");
      this.STROKE_BOX_WIDTH = this.mLayoutUtil.getDimensionPixelSize("zoompad_stroke_box_line_width");
      this.STROKE_PAD_BORDER_WIDTH = this.mLayoutUtil.getDimensionPixelSize("zoompad_stroke_pad_border_width");
      this.BUTTON_WIDTH = this.mLayoutUtil.getInteger("zoompad_button_width");
      this.BUTTON_HEIGHT = this.mLayoutUtil.getInteger("zoompad_button_height");
      this.PAD_HANDLER_WIDTH = this.mLayoutUtil.getInteger("zoompad_button_height");
      this.PAD_HANDLE_WIDTH = this.mLayoutUtil.getInteger("zoompad_handle_width");
      this.PAD_HANDLE_HEIGHT = this.mLayoutUtil.getInteger("zoompad_handle_height");
      this.PAD_HANDLE_MARGIN_BOTTOM = this.mLayoutUtil.getDimensionPixelSize("zoompad_handle_margin_bottom");
      this.mBitmap = new Bitmap[5];
      this.mDimPaint = new Paint();
      // Same value as PAD_BG_COLOR; BoxView fills the four areas around the box with this paint.
      this.mDimPaint.setColor(855638016);
      this.mAntiAliasPaint = new Paint();
      this.mAntiAliasPaint.setAntiAlias(true);
      this.mBoxPaint = new Paint();
      this.mBoxPaint.setStyle(Paint.Style.STROKE);
      this.mBoxPaint.setStrokeWidth((float)this.STROKE_BOX_WIDTH);
      this.mBoxPaint.setColor(STROKE_BOX_LINE_COLOR);
      // Flag 1 is Paint.ANTI_ALIAS_FLAG.
      this.mTransparentPaint = new Paint(1);
      this.mTransparentPaint.setStyle(Paint.Style.FILL);
      this.mTransparentPaint.setColor(-1);
      this.mTransparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
      this.mPrePoint = new PointF(0.0F, 0.0F);
      this.mPadRect = new RectF();
      this.mAutoMovingRect = new RectF();
      this.mMoveHandler = new MoveHandler(this);

      // If the Spen package cannot be found, mSdkResources and mInflater stay null;
      // setDrawableBitmap then returns null, so no resize handle bitmap is drawn.
      try {
         PackageManager manager = context.getPackageManager();
         this.mSdkResources = manager.getResourcesForApplication(Spen.getSpenPackageName());
         this.mInflater = (LayoutInflater)this.mContext.getSystemService("layout_inflater");
      } catch (PackageManager.NameNotFoundException e) {
         e.printStackTrace();
      }

      // Default mapping from Android tool types: finger (1) to 1, stylus (2) and mouse (3) to the
      // drawing code 2, and eraser (4) to the eraser code 3. setToolTypeAction can change any of
      // these.
      this.mToolAndActionMap.put(1, 1);
      this.mToolAndActionMap.put(2, 2);
      this.mToolAndActionMap.put(4, 3);
      this.mToolAndActionMap.put(3, 2);
      this.mDrawing = new SpenNotePadDrawing(this.mContext, this.mOnePT);
      // For plain pens each pad event is mirrored into canvas coordinates and passed to onUpdate.
      // For beautify, magic or marker pens the pad is resynced instead and the three flags are
      // cleared, so the next update takes the plain path unless the drawing sets a flag again.
      this.mDrawing.setActionListener(new SpenNotePadDrawing.ActionListener() {
         public void onUpdate(MotionEvent event) {
            if (!SpenNotePad.this.mDrawing.getBeautifyPen() && !SpenNotePad.this.mDrawing.getMagicPen() && !SpenNotePad.this.mDrawing.getMarkerPen()) {
               // The raw X is taken from the pad-local event before conversion, because it is
               // compared with strip edges measured from the pad's left side.
               MotionEvent ev = SpenNotePad.this.absoluteCoordinate(event, false);
               float absoluteX = event.getX();
               SpenNotePad.this.mActionListener.onUpdate(ev);
               // ev is a newly obtained event and is recycled right after the listener returns, so
               // the listener must not keep it.
               ev.recycle();
               int action = event.getAction();
               // A new down cancels any queued advance, so starting to write again stops the box
               // from jumping.
               if (action == 0) {
                  SpenNotePad.this.mMoveHandler.setMovingEnabled(false, 0.0F);
                  SpenNotePad.this.mMoveHandler.removeMessages(1);
               } else if (action == 1) {
                  // On lift, right-to-left layouts enable the auto-move when X is left of the
                  // strip's right edge, and other layouts when X is right of its left edge.
                  // Example: pad left 40 and strip left 840 give 800 relative; a lift at X 850
                  // enables moving with 850.
                  if (SpenNotePad.this.isArabic) {
                     if (SpenNotePad.this.mAutoMovingRect.right - SpenNotePad.this.mPadRect.left > absoluteX) {
                        SpenNotePad.this.mMoveHandler.setMovingEnabled(true, absoluteX);
                     }
                  } else if (SpenNotePad.this.mAutoMovingRect.left - SpenNotePad.this.mPadRect.left < absoluteX) {
                     SpenNotePad.this.mMoveHandler.setMovingEnabled(true, absoluteX);
                  }

                  // The advance fires after 600 ms unless a down arrives first and removes the
                  // message.
                  if (SpenNotePad.this.mMoveHandler.isMovingEnabled()) {
                     SpenNotePad.this.mMoveHandler.sendEmptyMessageDelayed(1, 600L);
                  }
               }
            } else {
               SpenNotePad.this.updatePad();
               SpenNotePad.this.mDrawing.setBeautifyPen(false);
               SpenNotePad.this.mDrawing.setMagicPen(false);
               SpenNotePad.this.mDrawing.setMarkerPen(false);
            }

         }
      });
      // From API 17 the layout direction decides (1 is right-to-left); older releases only check
      // for the "ar" language.
      if (SDK_VERSION > 16) {
         Configuration config = this.getResources().getConfiguration();
         if (config != null && config.getLayoutDirection() == 1) {
            this.isArabic = true;
         } else {
            this.isArabic = false;
         }
      } else if (Locale.getDefault().getLanguage().equals("ar")) {
         this.isArabic = true;
      } else {
         this.isArabic = false;
      }

      this.mSpenHapticSound = new SpenHapticSound(this.mContext);
      this.mHoverPointer = new SpenHoverPointerIconWrapper(this.mContext, this);
   }

   // Maps an event on the pad into canvas coordinates inside the stroke box.
   private MotionEvent absoluteCoordinate(MotionEvent event, boolean isCancel) {
      // Masking with 0xFF drops the pointer index bits; isCancel replaces the action with
      // ACTION_CANCEL (3).
      int action = event.getAction() & 0xFF;
      if (isCancel) {
         action = 3;
      }

      long downTime = event.getDownTime();
      long eventTime = event.getEventTime();
      int metaState = event.getMetaState();
      int buttonState = event.getButtonState();
      float xPrecision = event.getXPrecision();
      float yPrecision = event.getYPrecision();
      int deviceId = event.getDeviceId();
      int edgeFlags = event.getEdgeFlags();
      int source = event.getSource();
      int flags = event.getFlags();
      // Only the first pointer is copied, under id 0, so the output is always a single-pointer
      // event.
      MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[]{new MotionEvent.PointerProperties()};
      pp[0].id = 0;
      pp[0].toolType = event.getToolType(0);
      MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[]{new MotionEvent.PointerCoords()};
      // Finger input gets a fixed pressure of 0.5 and axis 25 set to 0.8 at every sample, so the
      // result does not depend on the reported finger pressure.
      if (event.getToolType(0) == 1) {
         pc[0].setAxisValue(25, 0.8F);
         pc[0].pressure = 0.5F;
      }

      event.getPointerCoords(0, pc[0]);
      // When the canvas starts above the view (mRealScreenStartY negative), its magnitude is added
      // to Y. Example: a start of -120 adds 120 to each mapped Y.
      int spaceTop = this.mRealScreenStartY > 0?0:-this.mRealScreenStartY;
      MotionEvent ev;
      float x;
      float y;
      if (event.getHistorySize() > 0) {
         // The scale is box height over drawing-area height. Example: box 120 and pad 400 with an
         // 80 px bar give 120/320 = 0.375, so pad X 200 maps to 75 + mBoxStartX.
         x = event.getHistoricalX(0) * this.mBoxHeight / (this.mPadRect.height() - (float)this.BUTTON_HEIGHT * this.mOnePT) + this.mBoxStartX;
         y = event.getHistoricalY(0) * this.mBoxHeight / (this.mPadRect.height() - (float)this.BUTTON_HEIGHT * this.mOnePT) + this.mBoxStartY + (float)spaceTop;
         pc[0].x = x;
         pc[0].y = y;
         pc[0].pressure = event.getHistoricalPressure(0);
         if (event.getToolType(0) == 1) {
            pc[0].setAxisValue(25, 0.8F);
            pc[0].pressure = 0.5F;
         }

         // The first historical sample creates the event; the remaining history and then the
         // current sample are appended with addBatch, so the output keeps every sample in time
         // order with the current position last.
         ev = MotionEvent.obtain(downTime, eventTime, action, 1, pp, pc, metaState, buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);

         for(int i = 1; i < event.getHistorySize(); ++i) {
            pc[0].pressure = event.getHistoricalPressure(i);
            x = event.getHistoricalX(i) * this.mBoxHeight / (this.mPadRect.height() - (float)this.BUTTON_HEIGHT * this.mOnePT) + this.mBoxStartX;
            y = event.getHistoricalY(i) * this.mBoxHeight / (this.mPadRect.height() - (float)this.BUTTON_HEIGHT * this.mOnePT) + this.mBoxStartY + (float)spaceTop;
            pc[0].x = x;
            pc[0].y = y;
            if (event.getToolType(0) == 1) {
               pc[0].setAxisValue(25, 0.8F);
               pc[0].pressure = 0.5F;
            }

            ev.addBatch(event.getHistoricalEventTime(i), pc, metaState);
         }

         x = event.getX() * this.mBoxHeight / (this.mPadRect.height() - (float)this.BUTTON_HEIGHT * this.mOnePT) + this.mBoxStartX;
         y = event.getY() * this.mBoxHeight / (this.mPadRect.height() - (float)this.BUTTON_HEIGHT * this.mOnePT) + this.mBoxStartY + (float)spaceTop;
         pc[0].x = x;
         pc[0].y = y;
         pc[0].pressure = event.getPressure();
         if (event.getToolType(0) == 1) {
            pc[0].setAxisValue(25, 0.8F);
            pc[0].pressure = 0.5F;
         }

         ev.addBatch(event.getEventTime(), pc, metaState);
      } else {
         x = event.getX() * this.mBoxHeight / (this.mPadRect.height() - (float)this.BUTTON_HEIGHT * this.mOnePT) + this.mBoxStartX;
         y = event.getY() * this.mBoxHeight / (this.mPadRect.height() - (float)this.BUTTON_HEIGHT * this.mOnePT) + this.mBoxStartY + (float)spaceTop;
         pc[0].x = x;
         pc[0].y = y;
         pc[0].pressure = event.getPressure(0);
         if (event.getToolType(0) == 1) {
            pc[0].setAxisValue(25, 0.8F);
            pc[0].pressure = 0.5F;
         }

         // Without history the event holds only the current sample.
         ev = MotionEvent.obtain(downTime, eventTime, action, 1, pp, pc, metaState, buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);
      }

      return ev;
   }

   /**
    * Synchronized with setPenSettingInfo. It closes the drawing, recycles the handle bitmaps and
    * sets most references to null, including mContext and mPadRect that start and initialize read,
    * so this call ends the pad's life.
    */
   public synchronized void close() {
      Log.v("ZoomPad", "syn close");
      if (this.mToolAndActionMap != null) {
         this.mToolAndActionMap.clear();
         this.mToolAndActionMap = null;
      }

      if (this.mDrawing != null) {
         this.mDrawing.close();
         this.mDrawing = null;
      }

      if (this.mBitmap != null) {
         for (Bitmap bitmap : this.mBitmap) {
            if (bitmap != null && !bitmap.isRecycled()) {
               bitmap.recycle();
            }
         }

         this.mBitmap = null;
      }

      // Drawables are unbound from the button layout before the layout reference is dropped.
      if (this.mImageUtil != null) {
         this.mImageUtil.unbindDrawables(this.mRelative);
      }

      this.mRelative = null;
      this.mPadRect = null;
      this.mAutoMovingRect = null;
      this.dstRect = null;
      this.mActionListener = null;
      this.mPrePoint = null;
      this.mParent = null;
      this.mDimPaint = null;
      this.mBoxPaint = null;
      this.mAntiAliasPaint = null;
      this.mMoveHandler = null;
      this.mSdkResources = null;
      this.mContext = null;
      if (this.mSpenHapticSound != null) {
         this.mSpenHapticSound.close();
         this.mSpenHapticSound = null;
      }

       this.mHoverPointer = null;

      if (this.mImageUtil != null) {
         this.mImageUtil.close();
         this.mImageUtil = null;
      }

      this.mTextUtil = null;
      this.mLayoutUtil = null;
   }

   /**
    * Geometry is computed only when no box height exists yet or the pad rect is empty, so later
    * calls keep the user's pad size and box; a new BoxView is still created on every call.
    */
   private void initialize() {
      if (this.mBoxHeight == 0.0F || this.mPadRect.isEmpty()) {
         DisplayMetrics displayMetrics = this.mContext.getResources().getDisplayMetrics();
         int screenWidth = displayMetrics.widthPixels;
         int screenHeight = displayMetrics.heightPixels;
         // Width and height are swapped so the shorter side is always used as width, making the
         // defaults independent of the current orientation.
         if (screenWidth > screenHeight) {
            screenWidth = displayMetrics.heightPixels;
            screenHeight = displayMetrics.widthPixels;
         }

         // This value is the screen diagonal in inches: sqrt((w/xdpi)^2 + (h/ydpi)^2).
         double dpi = Math.pow((double)(displayMetrics.widthPixels / displayMetrics.xdpi), 2.0D) + Math.pow((double)(displayMetrics.heightPixels / displayMetrics.ydpi), 2.0D);
         dpi = Math.sqrt(dpi);
         int padDefaultMargin = (int)((float)screenWidth / this.mOnePT);
         int padDefaultWidth;
         int padDefaultHeight;
         // Above 8 inches the pad is 800 x 234 dp, capped to the screen width with the same
         // proportion. Example: density 2 and width 1440 give 1600 > 1440, so 1440 x
         // (1440*234/800) = 1440 x 421.
         if (dpi > 8.0D) {
            padDefaultWidth = (int)(800.0F * this.mOnePT);
            padDefaultHeight = (int)(234.0F * this.mOnePT);
            if (padDefaultWidth > screenWidth) {
               padDefaultWidth = screenWidth;
               padDefaultHeight = (int)(padDefaultWidth * 234 / 800.0F);
            }
         } else {
            padDefaultWidth = screenWidth;
            padDefaultHeight = (int)(164.0F * this.mOnePT);
         }

         this.mOffset = screenWidth / 3;
         // The top-left starts at the far corner of the portrait screen size; onLayout later
         // re-places the pad at the bottom centre, and updateLayout clamps it.
         this.mPadRect.set((float)screenWidth, (float)screenHeight, (float)(screenWidth + padDefaultWidth), (float)(screenHeight + padDefaultHeight));
         Log.d("ZoomPad", "initialize[" + this.BUTTON_WIDTH + " " + this.BUTTON_HEIGHT + " " + this.PAD_HANDLE_WIDTH + " " + this.PAD_HANDLE_HEIGHT + "]");
         Log.d("ZoomPad", "initialize[" + this.mPadRect.left + " " + this.mPadRect.top + " " + this.mPadRect.right + " " + this.mPadRect.bottom + "]");
         // The auto-move strip covers one fifth of the pad width below the bar: on the left side
         // for right-to-left layouts, and on the right side otherwise.
         if (this.isArabic) {
            this.mAutoMoveArea = this.mPadRect.width() / 5.0F;
            this.mAutoMovingRect.set((float)this.mPadRect.left, (float)this.mPadRect.top + (float)this.BUTTON_HEIGHT * this.mOnePT, (float)this.mPadRect.left + this.mAutoMoveArea, (float)this.mPadRect.bottom);
         } else {
            this.mAutoMoveArea = this.mPadRect.width() * 4.0F / 5.0F;
            this.mAutoMovingRect.set((float)this.mPadRect.left + this.mAutoMoveArea, (float)this.mPadRect.top + (float)this.BUTTON_HEIGHT * this.mOnePT, (float)this.mPadRect.right, (float)this.mPadRect.bottom);
         }

         this.initMovinghandler();
         // Minimum box height is the drawing-area height / 3.5. Example: pad height 468 and a 96
         // px bar give 372 / 3.5 = 106.28, so the int limit is 106 and the float limit is 106.28.
         this.STROKE_BOX_HEIGHT_LIMIT = (int)((this.mPadRect.height() - (float)this.BUTTON_HEIGHT * this.mOnePT) / 3.5D);
         this.STROKE_BOX_HEIGHT_LIMIT_FLOAT = (float)((double)(this.mPadRect.height() - (float)this.BUTTON_HEIGHT * this.mOnePT) / 3.5D);
         this.mBoxHeight = (float)this.STROKE_BOX_HEIGHT_LIMIT;
         this.STROKE_BOX_HEIGHT_MAX = this.getStrokeBoxHeightMax();
         // Example: pad width 1600 over drawing height 372 gives a rate of about 4.3, so a 106 px
         // high box is about 456 px wide.
         this.mBoxRate = this.mPadRect.width() / (this.mPadRect.height() - (float)this.BUTTON_HEIGHT * this.mOnePT);
         if (this.mDrawing != null) {
            this.mDrawing.setArabic(this.isArabic);
            this.mDrawing.setBoxHeight(this.mBoxHeight);
            this.mDrawing.setStrokeWidth((float)this.STROKE_PAD_BORDER_WIDTH);
         }

         if (this.mRelative != null) {
            this.mImageUtil.unbindDrawables(this.mRelative);
         }

         // The pad layout is rebuilt, so the current button-enabled flags and the new sizes are
         // applied.
         this.mRelative = this.makeLayout();
      }

      this.mBoxView = new BoxView(this.mContext);
      this.mBoxView.initLayout();
   }

   /**
    * Places the strip handle centred on the strip's inner edge, with its bottom
    * PAD_HANDLE_MARGIN_BOTTOM above the strip bottom; right-to-left layouts use a right margin
    * measured from mScreenWidth.
    */
   private RelativeLayout.LayoutParams makeMovingHandlerLP() {
      android.widget.RelativeLayout.LayoutParams movehandlerLP = new android.widget.RelativeLayout.LayoutParams((int)((float)this.PAD_HANDLE_WIDTH * this.mOnePT), (int)((float)this.PAD_HANDLE_HEIGHT * this.mOnePT));
      if (this.isArabic) {
         movehandlerLP.rightMargin = (int)Math.ceil((double)((float)this.mScreenWidth - this.mAutoMovingRect.right - (float)this.PAD_HANDLE_WIDTH / 2.0F * this.mOnePT));
      } else {
         movehandlerLP.leftMargin = (int)(this.mAutoMovingRect.left - (float)this.PAD_HANDLE_WIDTH / 2.0F * this.mOnePT);
      }

      movehandlerLP.topMargin = (int)this.mAutoMovingRect.bottom - this.mImageUtil.getIntValueAppliedDensity(this.PAD_HANDLE_HEIGHT) - this.PAD_HANDLE_MARGIN_BOTTOM;
      return movehandlerLP;
   }

   /**
    * The handle button is neither clickable nor focusable, so it only shows the strip edge.
    * Dragging it works through the matching hit rect in onTouchSelection, which this view
    * receives.
    */
   @TargetApi(16)
   private void initMovinghandler() {
      this.btMoveHandler = new ImageButton(this.mContext);
      if (this.btMoveHandler != null) {
         this.btMoveHandler.setImageDrawable(this.mImageUtil.setDrawableImg("zoompad_handle_bottom_sdk4", this.PAD_HANDLE_WIDTH, this.PAD_HANDLE_HEIGHT));
         this.btMoveHandler.setBackgroundColor(0);
         this.btMoveHandler.setLayoutParams(this.makeMovingHandlerLP());
         this.btMoveHandler.setClickable(false);
         this.btMoveHandler.setFocusable(false);
      }

   }

   /**
    * Ignored when already shown. Builds the geometry, adds the views, sizes the drawing bitmap,
    * places the box, then animates the pad up from the bottom.
    */
   public void start(ViewGroup parent, int bitmapW, int bitmapH) {
      Log.v("ZoomPad", "start");
      if (!this.mEnable) {
         this.mParent = parent;
         this.initialize();
         // Order of addView sets drawing order: the dimming overlay first, the pad layout over it,
         // and the strip handle on top.
         this.mParent.addView(this.mBoxView);
         this.mParent.addView(this.mRelative);
         if (this.btMoveHandler != null) {
            this.mParent.addView(this.btMoveHandler);
         }

         this.mBitmap[2] = this.setDrawableBitmap("zoompad_selected_handle_sdk4", this.STROKE_BOX_RESIZE, this.STROKE_BOX_RESIZE);
         this.mBitmap[4] = this.setDrawableBitmap("zoompad_selected_handle_normal_arabic", this.STROKE_BOX_RESIZE, this.STROKE_BOX_RESIZE);
         this.mBitmapWidth = bitmapW;
         this.mBitmapHeight = bitmapH;
         this.mCanvasRect = this.getCanvasRectF();
         // The drawing is shifted down by the bar height so its coordinates start at the top of
         // the drawing area.
         this.mDrawing.offset(0.0F, (float)this.BUTTON_HEIGHT * this.mOnePT);
         RectF tmpRect = new RectF(this.mAutoMovingRect);
         tmpRect.offset(-this.mPadRect.left, -this.mPadRect.top);
         this.mDrawing.updateRect(tmpRect);
         // The drawing bitmap is sized to the drawing area, that is, the pad without the button
         // bar.
         this.mDrawing.createBitmap((int)this.mPadRect.width(), (int)(this.mPadRect.height() - (float)this.BUTTON_HEIGHT * this.mOnePT));
         if (this.mActionListener != null) {
            this.mActionListener.onCancelStroke();
         }

         // checkBox fits the box into the canvas, and updateBox(true) then records the Enter
         // return position; that step needs a listener because it may pan.
         this.checkBox();
         if (this.mActionListener != null) {
            this.updateBox(true, 0.0F);
         }

         this.updateLayout();
         this.updatePad();
         if (this.mSpenHapticSound != null) {
            this.mSpenHapticSound.registerPensoundSolution();
         }

         this.mEnable = true;
         this.alphaAnimation(this.mBoxView, this.mTimeAnimation);
         // The pad slides from (screen height - pad top) to 0, so it starts just below the bottom
         // of the view.
         this.setPadAnimation(this.mRelative, (float)this.mScreenHeight - this.mPadRect.top, this.mTimeAnimation);
         this.setPadAnimation(this.btMoveHandler, (float)this.mScreenHeight - this.mPadRect.top, this.mTimeAnimation);
      }

   }

   /**
    * Does nothing unless shown. The reference bitmap is recycled here, so a bitmap handed to
    * setReference belongs to this pad from then on.
    */
   public void stop() {
      Log.v("ZoomPad", "stop");
      if (this.mEnable) {
         this.mEnable = false;
         this.mIsStrokeDrawing = false;
         if (this.mReferenceBackground != null) {
            this.mReferenceBackground.recycle();
            this.mReferenceBackground = null;
         }

         // mEnable is already false, but updatePad does not check it and still pushes a last
         // refresh and crop before the views are removed.
         this.updatePad();
         if (this.mParent != null) {
            this.mParent.removeView(this.mRelative);
            this.mParent.removeView(this.btMoveHandler);
            this.mParent.removeView(this.mBoxView);
         }

         if (this.mActionListener != null) {
            this.mActionListener.onCancelStroke();
            this.mActionListener.onStop();
         }

         if (this.mSpenHapticSound != null) {
            this.mSpenHapticSound.unregisterPensoundSolution();
         }
      }

   }

   /**
    * Pen sound is registered only while the window has focus, and unregistered when focus leaves.
    */
   public void onWindowFocusChanged(boolean hasWindowFocus) {
      Log.d("ZoomPad", "onWindowFocusChanged() - Start");
      if (hasWindowFocus) {
         Log.d("ZoomPad", "onWindowFocusChanged() - hasWindowFocus : true");
         if (this.mSpenHapticSound != null) {
            this.mSpenHapticSound.registerPensoundSolution();
         }
      } else {
         Log.d("ZoomPad", "onWindowFocusChanged() - hasWindowFocus : false");
         if (this.mSpenHapticSound != null) {
            this.mSpenHapticSound.unregisterPensoundSolution();
         }
      }

      Log.d("ZoomPad", "onWindowFocusChanged() - End");
   }

   /**
    * Overrides View.isEnabled to report whether the pad is shown, not the view's enabled flag.
    */
   @ViewDebug.ExportedProperty
   public boolean isEnabled() {
      return this.mEnable;
   }

   /**
    * Heights outside the allowed range are ignored silently, as is every call while
    * setBoxHeightEnabled(false) is in effect.
    */
   public void setBoxHeight(float height) {
      if (this.mBoxHeightChange) {
         if (!this.mEnable) {
            this.initialize();
         }
         // The range is [LIMIT * ratio, LIMIT_FLOAT * 3.5 * ratio], roughly the drawing-area
         // height times zoom at the top. Example: limit 106, float 106.28 and ratio 2 accept about
         // 212..744.
         if (!(height < (float)this.STROKE_BOX_HEIGHT_LIMIT * this.mRatio) && !(height > this.STROKE_BOX_HEIGHT_LIMIT_FLOAT * 3.5D * (double)this.mRatio)) {
            this.mIsStrokeDrawing = false;
            this.mBoxHeight = height;
            this.checkBox();
            this.updateBox(false, 0.0F);
            this.updatePad();
            this.mDrawing.setBoxHeight(this.mBoxHeight);
         }
      }

   }

   public float getBoxHeight() {
      return this.mBoxHeight;
   }

   /**
    * X and Y are box-origin offsets; points outside the portrait screen size are ignored. For
    * right-to-left layouts the height is forced to 132 and X is mirrored. Example: width 1080,
    * start 0 and x 100 give 1080 - 100 - 409.2 = 570.8.
    */
   public void setBoxPosition(float x, float y) {
      DisplayMetrics displayMetrics = this.mContext.getResources().getDisplayMetrics();
      this.mIsStrokeDrawing = false;
      int screenWidth = displayMetrics.widthPixels;
      int screenHeight = displayMetrics.heightPixels;
      if (screenWidth > screenHeight) {
         screenWidth = displayMetrics.heightPixels;
         screenHeight = displayMetrics.widthPixels;
      }

      if (!(x < 0.0F) && !(x > (float)screenWidth) && !(y < 0.0F) && !(y > (float)screenHeight)) {
         if (this.isArabic) {
            this.mBoxHeight = 132.0F;
            this.mBoxStartX = (float)screenWidth - (float)this.mScreenStartX * 2.0F - x - this.mBoxHeight * 3.1F;
         } else {
            this.mBoxStartX = x;
         }

         this.mBoxStartY = y;
         if (this.mBoxStartY < 0.0F) {
            this.mBoxStartY = 0.0F;
         }

         // A box that would pass the bottom of the view is pulled up so its bottom ends above it;
         // the check is skipped until the view has a height.
         if (this.mBoxStartY + (float)this.mScreenStartY + this.mBoxHeight > (float)(this.mScreenHeight - this.mScreenStartY) && this.mScreenHeight != 0) {
            this.mBoxStartY = (float)(this.mScreenHeight - this.mScreenStartY - this.mScreenStartY) - this.mBoxHeight;
         }

         // While hidden the position is only stored; start applies the clamping later.
         if (this.mEnable) {
            this.checkBox();
            this.updateBox(false, 0.0F);
            this.updatePad();
         }

      }
   }

   /**
    * X and Y become the pad's new top-left; updateLayout then clamps it into the view, and the box
    * is re-saved for Enter.
    */
   public void setPadPosition(float x, float y) {
      if (this.mEnable && this.mBoxView != null && this.mPadRect != null) {
         this.mIsStrokeDrawing = false;
         float dx = x - this.mPadRect.left;
         float dy = y - this.mPadRect.top;
         this.mPadRect.offset(dx, dy);
         this.updateLayout();
         this.updateBox(true, 0.0F);
         this.invalidate();
      }

   }

   /**
    * Pan values are floored to whole canvas units. The drawing bitmap is recreated only when the
    * zoom changes to a value below 1.
    */
   public void setPanAndZoom(float x, float y, float maxX, float maxY, float ratio) {
      Log.v("ZoomPad", "setPanAndZoom");
      this.mDeltaX = (float)Math.floor((double)x);
      this.mDeltaY = (float)Math.floor((double)y);
      this.mMaxDeltaX = (float)Math.floor((double)maxX);
      this.mMaxDeltaY = (float)Math.floor((double)maxY);
      if (this.mDrawing != null) {
         this.mDrawing.setPanAndZoom(x, y, ratio);
         if (this.mRatio != ratio && ratio < 1.0F) {
            this.mDrawing.createBitmap((int)this.mPadRect.width(), (int)(this.mPadRect.height() - (float)this.BUTTON_HEIGHT * this.mOnePT));
         }
      }

      this.mRatio = ratio;
      this.mCanvasRect = this.getCanvasRectF();
   }

   public void setScreenSize(int widht, int height) {
      Log.v("ZoomPad", "setScreenSize");
      this.mScreenWidth = widht;
      this.mScreenHeight = height;
      this.mCanvasRect = this.getCanvasRectF();
   }

   /**
    * The canvas rect is rebuilt before the haptic sound uses its size, so the sound receives the
    * current canvas width and height.
    */
   public void setScreenStart(int x, int y) {
      Log.v("ZoomPad", "setScreenStart");
      this.mScreenStartX = x;
      this.mRealScreenStartY = y;
      this.mScreenStartY = this.mRealScreenStartY < 0?0:this.mRealScreenStartY;
      this.mCanvasRect = this.getCanvasRectF();
      if (this.mDrawing != null) {
         this.mDrawing.setScreenStart(x, y);
      }

      if (this.mSpenHapticSound != null) {
         this.mSpenHapticSound.setScreenInfo((int)this.mCanvasRect.width(), (int)this.mCanvasRect.height(), x, y);
      }

   }

   public void setLayer(ArrayList<Bitmap> layer) {
      if (this.mDrawing != null) {
         this.mDrawing.setLayer(layer);
      }

   }

   /**
    * Overrides one entry of the tool-to-action map; later touch events with that tool type use the
    * new code.
    */
   public void setToolTypeAction(int toolType, int action) {
      Log.v("ZoomPad", "setToolTypeAction");
      this.mToolAndActionMap.put(toolType, action);
   }

   /**
    * If a stroke is in progress it is cancelled and the pad refreshed, so a changed pen never
    * finishes a stroke begun with the old one.
    */
   public synchronized void setPenSettingInfo(SpenSettingPenInfo info) {
      Log.v("ZoomPad", " syn setPenSettingInfo");
      if (this.mDrawing != null) {
         this.mDrawing.setPenSettingInfo(info);
         if (this.mActionListener != null && this.mDrawing.getStrokeState()) {
            this.mActionListener.onCancelStroke();
            this.refresh();
            if (!this.updateFrameAndPadBuffers(false)) {
               this.updateFrameBuffer();
            }
         }
      }

      if (info != null) {
         // Reads mSpenHapticSound without a null check, so it relies on close not having run.
         this.mSpenHapticSound.setPenSize(info.name, info.size);
      }

   }

   public void setEraserSettingInfo(SpenSettingEraserInfo info) {
      Log.v("ZoomPad", "setEraserSettingInfo");
      if (this.mDrawing != null) {
         this.mDrawing.setEraserSettingInfo(info);
      }

   }

   public void setRemoverSettingInfo(SpenSettingRemoverInfo info) {
      Log.v("ZoomPad", "setRemoverSettingInfo");
      if (this.mDrawing != null) {
         this.mDrawing.setRemoverSettingInfo(info);
      }

   }

   @TargetApi(21)
   private void setPadAnimation(View v, float start, int time) {
      if (v != null) {
         TranslateAnimation mAnim = new TranslateAnimation(0.0F, 0.0F, start, 0.0F);
         mAnim.setDuration((long)time);
         mAnim.setFillBefore(true);
         if (SDK_VERSION >= 21) {
            PathInterpolator i = new PathInterpolator(0.33F, 0.0F, 0.2F, 1.0F);
            mAnim.setInterpolator(i);
         }

         v.startAnimation(mAnim);
      }

   }

   @TargetApi(21)
   private void alphaAnimation(View v, int time) {
      if (v != null) {
         v.clearAnimation();
         AlphaAnimation mAlpha = new AlphaAnimation(0.1F, 1.0F);
         mAlpha.setDuration((long)time);
         mAlpha.setFillBefore(true);
         if (SDK_VERSION >= 21) {
            PathInterpolator i = new PathInterpolator(0.33F, 0.0F, 0.67F, 1.0F);
            mAlpha.setInterpolator(i);
         }

         v.startAnimation(mAlpha);
      }

   }

   @TargetApi(21)
   private void boxMarginAnimation(final View v, float x1, float x2, float y1, float y2) {
      if (v != null) {
         final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
 
         ValueAnimator animatorX = ValueAnimator.ofInt(new int[]
                                                      {
                 params.leftMargin,
                 (int) x1, (int) x2});

         animatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
         {
             @Override
             public void onAnimationUpdate(ValueAnimator valueAnimator) 
             {
                 int mX = (Integer) valueAnimator.getAnimatedValue();
                 int dx = mX - params.leftMargin;
                 
                 params.leftMargin = mX;
                 v.requestLayout();
             }
         });
 
         ValueAnimator animatorY = ValueAnimator.ofInt(new int[] {params.topMargin, (int) y1, (int) y2});
         animatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
 
             @Override
             public void onAnimationUpdate(ValueAnimator valueAnimator) 
             {
                 params.topMargin = (Integer) valueAnimator.getAnimatedValue();
                 v.requestLayout();
             }
         });
 
         AnimatorSet animSetXY = new AnimatorSet();
         animSetXY.playTogether(animatorX, animatorY);
         if (SDK_VERSION >= 21) {
             PathInterpolator i = new PathInterpolator(0.33F, 0.0F, 0.1F, 1.0F);
             animSetXY.setInterpolator(i);
          }
     
         animSetXY.setDuration(mTimeAnimation);
         animSetXY.addListener(new Animator.AnimatorListener() 
         {
             @Override
             public void onAnimationStart(Animator animation) {
             }
 
             @Override
             public void onAnimationEnd(Animator animation) {
               if (mBoxView != null) {
                  mBoxView.initLayout();
               }
         
             }
 
             @Override
             public void onAnimationCancel(Animator animation) {
             }
 
             @Override
             public void onAnimationRepeat(Animator animation) {
             }
         });
         animSetXY.start();
      }

   }
   
   /**
    * The overlay is enlarged by the move distance, and its offset and delta make BoxView draw the
    * box at its old place. Example, box moved 150 right: layout left -150, offsetX 150 and delta
    * 150 put the old box on screen, and the margin then animates from -150 to 0.
    */
   private void setBoxAnimation(float fromX, float toX, float fromY, float toY) {
      float x3 = 0.0F;
      float y3 = 0.0F;
      if (this.mBoxView != null) {
         x3 = Math.abs(fromX - toX);
         y3 = Math.abs(fromY - toY);
         RectF aRect = new RectF(0.0F, 0.0F, (float)this.mScreenWidth + x3, (float)this.mScreenHeight + y3);
         if (fromX < toX) {
            aRect.offset(-x3, 0.0F);
         }

         if (fromY < toY) {
            aRect.offset(0.0F, -y3);
         }

         this.mBoxView.updateLayout(aRect);
         this.mBoxView.offset(-aRect.left, -aRect.top);
         this.mBoxView.setDelta(toX - fromX, toY - fromY);
         this.boxMarginAnimation(this.mBoxView,fromX < toX?-x3:0.0F, fromX < toX?0.0F:-x3, fromY < toY?-y3:0.0F, fromY < toY?0.0F:-y3);
      }

   }

   @TargetApi(21)
   private void padMarginAnimation(final View v, float x1, float x2, float y1, float y2) {
      if (v != null) {
         final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
 
         ValueAnimator animatorX = ValueAnimator.ofInt(new int[]
                                                      {
                 params.leftMargin,
                 (int) x1, (int) x2});

         animatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
         {
             @Override
             public void onAnimationUpdate(ValueAnimator valueAnimator) 
             {
                 int mX = (Integer) valueAnimator.getAnimatedValue();
                 int dx = mX - params.leftMargin;
                 params.leftMargin = mX;
                 v.requestLayout();
             }
         });
 
         ValueAnimator animatorY = ValueAnimator.ofInt(new int[] {params.topMargin, (int) y1, (int) y2});
         animatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
 
             @Override
             public void onAnimationUpdate(ValueAnimator valueAnimator) 
             {
                 params.topMargin = (Integer) valueAnimator.getAnimatedValue();
                 v.requestLayout();
             }
         });
 
         AnimatorSet animSetXY = new AnimatorSet();
         
         animSetXY.addListener(new Animator.AnimatorListener() 
         {
             @Override
             public void onAnimationStart(Animator animation) {
       
             }
             
             @Override
             public void onAnimationEnd(Animator animation) {
                if (isPadAutoMoving && mDrawing != null) {
                   android.widget.RelativeLayout.LayoutParams totalLayoutParams = new android.widget.RelativeLayout.LayoutParams((int)(mPadRect.width()*50.f), (int)(mPadRect.height() - (float)BUTTON_HEIGHT * mOnePT)*50);
                   totalLayoutParams.leftMargin = 0;
                   totalLayoutParams.topMargin = 0;
                   mDrawing.setLayoutParams(totalLayoutParams);
                      refresh();
                   mDrawing.updatePadLayer((int)mPadRect.width(), (int)(mPadRect.height() - (float)BUTTON_HEIGHT * mOnePT));
                      if (!updateFrameAndPadBuffers(false)) {
                            updateFrameBuffer();
                         }
                   mDrawing.invalidate();
                   isPadAutoMoving = false;
                }
             }
             @Override
             public void onAnimationCancel(Animator animation) {
       
             }
       
             @Override
             public void onAnimationRepeat(Animator animation) {
       
             }
         });
         
         animSetXY.playTogether(animatorX, animatorY);
         if (SDK_VERSION >= 21) {
             PathInterpolator i = new PathInterpolator(0.33F, 0.0F, 0.1F, 1.0F);
             animSetXY.setInterpolator(i);
          }
         
         animSetXY.setDuration(mTimeAnimation);
         animSetXY.start();
      }

   }
   
   /**
    * Fills a layer with the union of the old and new box, scaled to pad pixels, then slides it.
    * Example: box width 300 and pad width 900 give rate 3; a move from X 100 to 250 makes the
    * layer 1350 wide, and its margin animates from 0 to -450.
    */
   private void setPadDrawingAnimation(float fromX, float toX, float fromY, float toY) {
      float x3 = 0.0F;
      float y3 = 0.0F;
      RectF aRect = new RectF();
      aRect.left = (float)this.mScreenStartX + (fromX < toX?fromX:toX);
      aRect.top = (float)this.mScreenStartY + (fromY < toY?fromY:toY);
      aRect.right = (float)this.mScreenStartX + (fromX > toX?fromX:toX) + this.mBoxHeight * this.mBoxRate;
      aRect.bottom = (float)this.mScreenStartY + (fromY > toY?fromY:toY) + this.mBoxHeight;
      if (this.mDrawing != null) {
         float rate = this.mPadRect.width() / this.mBoxHeight / this.mBoxRate;
         this.mDrawing.updatePadLayer((int)(aRect.width() * rate), (int)(aRect.height() * rate));
         if (!this.updateFrameAndPadBuffers(true)) {
            this.mDrawing.updateFrameBuffer(false, aRect);
         }

         x3 = fromX > toX?fromX - (aRect.left - (float)this.mScreenStartX):toX - (aRect.left - (float)this.mScreenStartX);
         x3 *= rate;
         y3 = fromY > toY?fromY - (aRect.top - (float)this.mScreenStartY):toY - (aRect.top - (float)this.mScreenStartY);
         y3 *= rate;
         // The layout is ten times the scaled union, so the layer is not clipped while its margin
         // moves.
         android.widget.RelativeLayout.LayoutParams totalLayoutParams = new android.widget.RelativeLayout.LayoutParams((int)(aRect.width() * rate)*10, (int)(aRect.height() * rate)*10);
         totalLayoutParams.leftMargin = (int)(fromX > toX?-x3:0.0F);
         totalLayoutParams.topMargin = (int)(fromY > toY?-y3:0.0F);
         this.mDrawing.setLayoutParams(totalLayoutParams);
         // While this flag is set, onTouchEvent ignores input and setButtonState does nothing,
         // until padMarginAnimation finishes.
         this.isPadAutoMoving = true;
         this.padMarginAnimation(this.mDrawing, fromX > toX?-x3:0.0F, fromX > toX?0.0F:-x3, fromY > toY?-y3:0.0F, fromY > toY?0.0F:-y3);
      }

   }

   /**
    * Null is ignored, so a reference cannot be cleared through this call; stop recycles the stored
    * bitmap.
    */
   public void setReference(Bitmap background) {
      if (background != null) {
         this.mReferenceBackground = background;
      }

   }

   /**
    * When false, setBoxHeight and resize drags leave the height alone, and BoxView stops drawing
    * the resize handle.
    */
   public void setBoxHeightEnabled(boolean enable) {
      this.mBoxHeightChange = enable;
   }

   /**
    * The pad layout is rebuilt with the new flags only while hidden; while shown the flags are
    * only stored.
    */
   public void setButtonEnabled(boolean left, boolean right, boolean enter, boolean up, boolean down) {
      this.mLeftButton = left;
      this.mRightButton = right;
      this.mEnterButton = enter;
      this.mUpButton = up;
      this.mDownButton = down;
      if (!this.mEnable) {
         if (this.mRelative != null) {
            this.mImageUtil.unbindDrawables(this.mRelative);
         }

         this.mRelative = this.makeLayout();
      }

   }

   /**
    * If the box bottom reaches more than 1 pt below the pad top, the content is panned by gap /
    * ratio when the pan allows it; otherwise the pan goes to its maximum and the canvas moves by
    * the rest. Example: gap 60, ratio 2 and 20 units left pan to max and move by 20*2 - 60 = -20.
    */
   public void updatePad() {
      Log.v("ZoomPad", "updatePad");
      if (this.mScreenWidth != 0 && this.mScreenHeight != 0 && this.mCanvasRect != null && this.mActionListener != null) {
         if (this.mScreenStartY + this.mBoxStartY + this.mBoxHeight > this.mPadRect.top + 1.0F * this.mOnePT) {
            float gap = this.mScreenStartY + this.mBoxStartY + this.mBoxHeight - this.mPadRect.top;
            if (this.mMaxDeltaY - this.mDeltaY >= gap / this.mRatio) {
               this.mActionListener.onChangePan(this.mDeltaX, this.mDeltaY + gap / this.mRatio);
            } else if (this.mMaxDeltaY != this.mDeltaY) {
               float disPan = this.mMaxDeltaY - this.mDeltaY;
               this.mActionListener.onChangePan(this.mDeltaX, this.mMaxDeltaY);
               this.mActionListener.onMoveCanvas(disPan * this.mRatio - gap);
            } else {
               this.mActionListener.onMoveCanvas(-gap);
            }

            // The box is then put right above the pad, so it is never covered by it.
            this.mBoxStartY = this.mPadRect.top - this.mBoxHeight - (float)this.mScreenStartY;
            this.updateLayout();
         }

         // If the pad top lies below the canvas bottom, the canvas is moved down by that gap.
         if (this.mPadRect.top > this.mCanvasRect.bottom) {
            this.mActionListener.onMoveCanvas(this.mPadRect.top - this.mCanvasRect.bottom);
         }

         this.refresh();
         // The listener crop is tried first; the drawing's own frame buffer update is the fallback
         // when no bitmap exists or the listener returns false.
         if (!this.updateFrameAndPadBuffers(false)) {
            this.updateFrameBuffer();
         }

         this.invalidate();
      } else {
         this.mBoxStartX = (float)Math.floor((double)this.mBoxStartX);
         this.mBoxStartY = (float)Math.floor((double)this.mBoxStartY);
      }
   }

   public void updateFrameBuffer() {
      if (this.mDrawing != null) {
         this.mDrawing.updateFrameBuffer(true, this.getStrokeBoxRectF());
      }

   }

   /**
    * Crops the drawing bitmap at the box rect, moved into canvas-view coordinates by subtracting
    * the start (Y uses the unclamped real start). Returns false without calling the listener when
    * the drawing has no bitmap.
    */
   private boolean updateFrameAndPadBuffers(boolean isBoxMoveResize) {
      Log.v("ZoomPad", "updateFrameAndPadBuffers");
      Bitmap bitmap = this.mDrawing.getBitmap();
      if (bitmap == null) {
         return false;
      } else {
         RectF rect = this.getStrokeBoxRectF();
         rect.offset((float)(-this.mScreenStartX), (float)(-this.mRealScreenStartY));
         return this.mActionListener.onCropBitmap(bitmap, rect, isBoxMoveResize);
      }
   }

   public void setActionListener(ActionListener listener) {
      this.mActionListener = listener;
   }

   /**
    * Runs only when the size changes and the pad exists. Any stroke is cancelled, and the pad is
    * re-placed at the bottom centre with the same size. Example: width 1080 and pad 1000 give left
    * 40.
    */
   protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      final int w = right - left;
      final int h = bottom - top;
      if ((this.mScreenWidth != w || this.mScreenHeight != h) && this.mPadRect != null) {
         Log.d("ZoomPad", "onLayout w=" + w + " h=" + h);
         if (this.mDrawing != null && this.mActionListener != null) {
            this.mDrawing.setStrokeState(false);
            this.mActionListener.onCancelStroke();
         }

         this.mScreenWidth = w;
         this.mScreenHeight = h;
         if (this.mBoxView != null) {
            this.mBoxView.initLayout();
         }

         final float rW = this.mPadRect.width();
         final float rH = this.mPadRect.height();
         this.mPadRect.set((this.mScreenWidth - rW) / 2.0F, (float)this.mScreenHeight - rH, (this.mScreenWidth - rW) / 2.0F + rW, (float)this.mScreenHeight);
         this.STROKE_BOX_HEIGHT_MAX = this.getStrokeBoxHeightMax();
         // Posting with zero delay runs the resync on this thread's looper after the current
         // layout pass.
         Handler handler = new Handler();
         handler.postDelayed(new Runnable() {
            public void run() {
               if (SpenNotePad.this.mEnable) {
                  if (SpenNotePad.this.mActionListener != null && SpenNotePad.this.mCanvasRect != null) {
                     // The box is made canvas-relative before onSizeChanged and turned back after
                     // it, so if the listener changes mCanvasRect through the setters, the box
                     // keeps its offset from the canvas origin.
                     SpenNotePad.this.mBoxStartX = SpenNotePad.this.mBoxStartX + (float)SpenNotePad.this.mScreenStartX - SpenNotePad.this.mCanvasRect.left;
                     SpenNotePad.this.mBoxStartY = SpenNotePad.this.mBoxStartY + (float)SpenNotePad.this.mScreenStartY - SpenNotePad.this.mCanvasRect.top;
                     SpenNotePad.this.mActionListener.onSizeChanged();
                     SpenNotePad.this.mBoxStartX = SpenNotePad.this.mBoxStartX + SpenNotePad.this.mCanvasRect.left - (float)SpenNotePad.this.mScreenStartX;
                     SpenNotePad.this.mBoxStartY = SpenNotePad.this.mBoxStartY + SpenNotePad.this.mCanvasRect.top - (float)SpenNotePad.this.mScreenStartY;
                  }

                  SpenNotePad.this.checkBox();
                  SpenNotePad.this.updateBox(false, 0.0F);
                  SpenNotePad.this.updateLayout();
                  if (SpenNotePad.this.mDrawing != null) {
                     // The drawing is set up again as in start: offset below the bar, strip rect,
                     // bitmap at the new size, and the box height.
                     SpenNotePad.this.mDrawing.offset(0.0F, (float)SpenNotePad.this.BUTTON_HEIGHT * SpenNotePad.this.mOnePT);
                     RectF tmpRect = new RectF(SpenNotePad.this.mAutoMovingRect);
                     tmpRect.offset(-SpenNotePad.this.mPadRect.left, -SpenNotePad.this.mPadRect.top);
                     SpenNotePad.this.mDrawing.updateRect(tmpRect);
                     SpenNotePad.this.mDrawing.createBitmap((int)SpenNotePad.this.mPadRect.width(), (int)(SpenNotePad.this.mPadRect.height() - (float)SpenNotePad.this.BUTTON_HEIGHT * SpenNotePad.this.mOnePT));
                     SpenNotePad.this.mDrawing.setBoxHeight(SpenNotePad.this.mBoxHeight);
                  }

                  SpenNotePad.this.updatePad();
                  if (SpenNotePad.this.mActionListener != null) {
                     SpenNotePad.this.mActionListener.onMoveCanvas(0.0F);
                  }

               }
            }
         }, 0L);
      }

   }

   /**
    * Invalidates the overlay on each redraw, so BoxView repaints with the latest box state.
    */
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      if (this.mBoxView != null) {
         this.mBoxView.invalidate();
      }

   }

   /**
    * Ignored without listener, handler or canvas rect, during a pad auto-move, or while a stroke
    * moves, unless called from MoveHandler (isHandleMsg). Each call stops any queued auto-move
    * first.
    */
   void setButtonState(int direction, boolean isHandleMsg) {
      if (this.mActionListener != null && this.mMoveHandler != null && this.mCanvasRect != null && !this.isPadAutoMoving && (this.preEvent == null || this.preEvent.getAction() != 2 || isHandleMsg)) {
         float saveX = this.mBoxStartX;
         float saveY = this.mBoxStartY;
         this.mState = direction;
         this.mIsStrokeDrawing = false;
         this.mMoveHandler.setMovingEnabled(false, 0.0F);
         this.mMoveHandler.removeMessages(1);
         // One left or right step is half the box width. Example: box width 300 moves 150 px.
         int diff = (int)(this.mBoxHeight * this.mBoxRate / 2.0F);
         boolean save = false;
         float rX;
         switch(direction) {
         case 6:
            // At the left edge with no pan left, the box wraps to the right end of the previous
            // line (up for left-to-right, down for right-to-left), but only if it is more than 1
            // pt away from that canvas edge.
            if (this.mBoxStartX <= 0.0F && Math.abs(this.mDeltaX - 0.0F) < 1.0E-4F) {
               if (!this.isArabic && Math.abs((int)(this.mCanvasRect.top - this.getStrokeBoxRectF().top)) > this.mOnePT) {
                  this.mActionListener.onChangePan(this.mMaxDeltaX, this.mDeltaY);
                  // ceil(width - 2*start - box width) puts the box's right edge at the visible
                  // right edge.
                  this.mBoxStartX = (float)Math.ceil((double)((float)this.mScreenWidth - (float)this.mScreenStartX - (float)this.mScreenStartX - this.mBoxHeight * this.mBoxRate));
                  this.mBoxStartY -= this.mBoxHeight;
               } else if (this.isArabic && Math.abs((int)(this.mCanvasRect.bottom - this.getStrokeBoxRectF().bottom)) > this.mOnePT) {
                  this.mActionListener.onChangePan(this.mMaxDeltaX, this.mDeltaY);
                  this.mBoxStartX = (float)Math.ceil((double)((float)this.mScreenWidth - (float)this.mScreenStartX - (float)this.mScreenStartX - this.mBoxHeight * this.mBoxRate));
                  this.mBoxStartY += this.mBoxHeight;
               }
            } else {
               this.mBoxStartX -= (float)diff;
            }
            break;
         case 7:
            // Right edge plus 1 pt; when it reaches the view's right edge and the pan is at its
            // maximum, the box wraps to the start of the next line.
            rX = this.mBoxStartX + (float)this.mScreenStartX + this.mBoxHeight * this.mBoxRate + this.mOnePT * 1.0F;
            float sY = (float)(this.mScreenWidth - this.mScreenStartX);
            if (rX >= sY && this.mDeltaX + 1.0F >= this.mMaxDeltaX) {
               if (!this.isArabic && Math.abs((int)(this.mCanvasRect.bottom - this.getStrokeBoxRectF().bottom)) > this.mOnePT) {
                  this.mBoxStartY += this.mBoxHeight;
                  this.mBoxStartX = 0.0F;
                  this.mActionListener.onChangePan(0.0F, this.mDeltaY);
               } else if (this.isArabic && Math.abs((int)(this.mCanvasRect.top - this.getStrokeBoxRectF().top)) > this.mOnePT) {
                  this.mBoxStartY -= this.mBoxHeight;
                  this.mBoxStartX = 0.0F;
                  this.mActionListener.onChangePan(0.0F, this.mDeltaY);
               }
            } else {
               this.mBoxStartX += (float)diff;
            }
            break;
         case 8:
            Log.d("ZoomPad", "STATE_BTN_ENTER=[" + this.mBoxSaveStartX + ", " + this.mBoxSaveStartY + "]");
            // Enter moves one box height plus line width down, back to the saved X and pan, only
            // if the new bottom stays within the canvas; the position is saved again either way.
            rX = this.mBoxStartY + (float)this.mScreenStartY + this.mBoxHeight + this.mOnePT * 1.0F;
            if (rX <= this.mCanvasRect.bottom) {
               this.mBoxStartY = this.mBoxStartY + this.mBoxHeight + (float)this.STROKE_BOX_WIDTH;
               this.mBoxStartX = this.mBoxSaveStartX;
               this.mActionListener.onChangePan(this.mDeltaSaveX, this.mDeltaY);
            }

            save = true;
            break;
         case 10:
            // Up and down move one box height plus the outline width, and checkBox clamps the
            // result.
            this.mBoxStartY = this.mBoxStartY - this.mBoxHeight - (float)this.STROKE_BOX_WIDTH;
            break;
         case 11:
            this.mBoxStartY = this.mBoxStartY + this.mBoxHeight + (float)this.STROKE_BOX_WIDTH;
            break;
         default:
            return;
         }

         // Clamp, pan if needed, resync the pad, then animate both the overlay and the drawing
         // from the saved to the new origin.
         this.checkBox();
         this.updateBox(save, 0.0F);
         this.updatePad();
         this.mBoxView.clearAnimation();
         this.setBoxAnimation(saveX, this.mBoxStartX, saveY, this.mBoxStartY);
         this.setPadDrawingAnimation(saveX, this.mBoxStartX, saveY, this.mBoxStartY);
         Log.d("ZoomPad", "direction = " + direction + " [" + this.mBoxStartX + ", " + this.mBoxStartY + "]");
      }

   }

   /**
    * Clamps the height to [LIMIT, MAX] and shifts the box into the canvas rect. Top is fixed
    * before bottom and left before right, so a box larger than the canvas ends aligned to its
    * bottom and right.
    */
   void checkBox() {
      if (this.mScreenWidth != 0 && this.mScreenHeight != 0) {
         if (this.mBoxHeight < (float)this.STROKE_BOX_HEIGHT_LIMIT) {
            this.mBoxHeight = (float)this.STROKE_BOX_HEIGHT_LIMIT;
         }

         this.STROKE_BOX_HEIGHT_MAX = this.getStrokeBoxHeightMax();
         if (this.mBoxHeight > this.STROKE_BOX_HEIGHT_MAX) {
            this.mBoxHeight = this.STROKE_BOX_HEIGHT_MAX;
         }

         RectF boxRect = this.getStrokeBoxRectF();
         if (!this.mCanvasRect.contains(boxRect)) {
            if (boxRect.top < this.mCanvasRect.top) {
               boxRect.offset(0.0F, this.mCanvasRect.top - boxRect.top);
            }

            if (boxRect.bottom > this.mCanvasRect.bottom) {
               boxRect.offset(0.0F, this.mCanvasRect.bottom - boxRect.bottom);
            }

            if (boxRect.left < this.mCanvasRect.left) {
               boxRect.offset(this.mCanvasRect.left - boxRect.left, 0.0F);
            }

            if (boxRect.right > this.mCanvasRect.right) {
               boxRect.offset(this.mCanvasRect.right - boxRect.right, 0.0F);
            }
         }

         this.mBoxStartX = boxRect.left - (float)this.mScreenStartX;
         this.mBoxStartY = boxRect.top - (float)this.mScreenStartY;
      } else {
         this.mBoxStartX = (float)Math.floor((double)this.mBoxStartX);
         this.mBoxStartY = (float)Math.floor((double)this.mBoxStartY);
      }

   }

   /**
    * When the canvas reaches past the view, a box sticking out left or right makes the content pan
    * by distance / ratio and the box snap to the edge. Example: box at X -40 with distance 0 gives
    * distance 40 and pan deltaX - 40/ratio.
    */
   void updateBox(boolean save, float distance) {
      if (this.mScreenWidth != 0 && this.mScreenHeight != 0) {
         if (save && this.mScreenStartY + this.mBoxStartY + this.mBoxHeight > this.mPadRect.top + 1.0F * this.mOnePT) {
            float gap = this.mScreenStartY + this.mBoxStartY + this.mBoxHeight - this.mPadRect.top;
            if (this.mMaxDeltaY - this.mDeltaY >= gap / this.mRatio) {
               this.mActionListener.onChangePan(this.mDeltaX, this.mDeltaY + gap / this.mRatio);
            } else if (this.mMaxDeltaY != this.mDeltaY) {
               float disPan = this.mMaxDeltaY - this.mDeltaY;
               this.mActionListener.onChangePan(this.mDeltaX, this.mMaxDeltaY);
               this.mActionListener.onMoveCanvas(disPan * this.mRatio - gap);
            } else {
               this.mActionListener.onMoveCanvas(-gap);
            }

            this.mBoxStartY = this.mPadRect.top - this.mBoxHeight - (float)this.mScreenStartY;
            this.updateLayout();
         }

         RectF screenRect = new RectF(0.0F, 0.0F, (float)this.mScreenWidth, (float)this.mScreenHeight);
         if (!screenRect.contains(this.mCanvasRect)) {
            if (distance == 0.0F) {
               if (this.mBoxStartX < 0.0F) {
                  distance = -this.mBoxStartX;
               } else {
                  distance = this.mBoxStartX + this.mBoxHeight * this.mBoxRate - (float)this.mScreenWidth;
               }
            }

            if (this.mBoxStartX + (float)this.mScreenStartX < (float)this.mScreenStartX) {
               this.mActionListener.onChangePan(this.mDeltaX - distance / this.mRatio, this.mDeltaY);
               this.mBoxStartX = 0.0F;
            }

            if (this.mBoxStartX + (float)this.mScreenStartX + this.mBoxHeight * this.mBoxRate > (float)(this.mScreenWidth - this.mScreenStartX)) {
               this.mActionListener.onChangePan(this.mDeltaX + distance / this.mRatio, this.mDeltaY);
               this.mBoxStartX = (float)Math.floor((double)((float)this.mScreenWidth - (float)this.mScreenStartX - (float)this.mScreenStartX - this.mBoxHeight * this.mBoxRate));
            }

            // A box above the top is fixed by moving the canvas as far as getDistanceMoved allows
            // and panning the rest. Example: disMoved -100 and box Y -150 move the canvas 100 and
            // pan up 50/ratio.
            if (this.mBoxStartY < 0.0F) {
               float disMoved = this.getDistanceMoved(this.mCanvasRect.bottom);
               float disCanvas;
               if (disMoved < 0.0F) {
                   disCanvas = (-this.mBoxStartY > -disMoved?disMoved - this.mBoxStartY:0.0F);
                   disMoved = -this.mBoxStartY > -disMoved?-disMoved:-this.mBoxStartY;
                  this.mActionListener.onMoveCanvas(disMoved);
                  if (disCanvas > 0.0F) {
                     this.mActionListener.onChangePan(this.mDeltaX, this.mDeltaY - disCanvas / this.mRatio);
                  }
               } else {
                  this.mActionListener.onChangePan(this.mDeltaX, this.mDeltaY + this.mBoxStartY / this.mRatio);
               }

               this.mBoxStartY = 0.0F;
            }
         }

         this.mBoxStartX = (float)Math.floor((double)this.mBoxStartX);
         this.mBoxStartY = (float)Math.floor((double)this.mBoxStartY);
         // Records the Enter return position after all adjustments, using the floored values.
         if (save) {
            this.mDeltaSaveX = this.mDeltaX;
            this.mBoxSaveStartX = this.mBoxStartX;
            this.mBoxSaveStartY = this.mBoxStartY;
         }

         if (this.mReferenceBackground != null) {
            this.mDrawing.setReferenceBitmap(this.mReferenceBackground, this.getStrokeBoxRectF());
         }
      } else {
         this.mBoxStartX = (float)Math.floor((double)this.mBoxStartX);
         this.mBoxStartY = (float)Math.floor((double)this.mBoxStartY);
      }

   }

   /**
    * Keeps the pad inside the view at its current size, and keeps its top at least start Y plus
    * the largest box height, so a box always fits above it. Then it rebuilds the strip, the
    * drawing rect and the layout params.
    */
   void updateLayout() {
      float rW = this.mPadRect.width();
      float rH = this.mPadRect.height();
      if (this.mPadRect.left < 0.0F) {
         this.mPadRect.left = 0.0F;
         this.mPadRect.right = rW;
      }

      if (this.mPadRect.right > (float)this.mScreenWidth) {
         this.mPadRect.right = (float)this.mScreenWidth;
         this.mPadRect.left = (float)this.mScreenWidth - rW;
      }

      if (this.mPadRect.top < 0.0F) {
         this.mPadRect.top = 0.0F;
         this.mPadRect.bottom = rH;
      }

      if (this.mPadRect.top < (float)this.mScreenStartY + this.STROKE_BOX_HEIGHT_MAX) {
         this.mPadRect.top = (float)this.mScreenStartY + this.STROKE_BOX_HEIGHT_MAX;
         this.mPadRect.bottom = this.mPadRect.top + rH;
      }

      // One extra pixel is allowed before snapping, which avoids moving the pad over rounding
      // noise.
      if (this.mPadRect.bottom > (float)this.mScreenHeight + 1.0F) {
         this.mPadRect.bottom = (float)this.mScreenHeight;
         this.mPadRect.top = (float)this.mScreenHeight - rH;
      }

      if (this.isArabic) {
         this.mAutoMovingRect.set((float)this.mPadRect.left, (float)this.mPadRect.top + (float)this.BUTTON_HEIGHT * this.mOnePT, (float)this.mPadRect.left + this.mAutoMoveArea, (float)this.mPadRect.bottom);
      } else {
         this.mAutoMovingRect.set((float)this.mPadRect.left + this.mAutoMoveArea, (float)this.mPadRect.top + (float)this.BUTTON_HEIGHT * this.mOnePT, (float)this.mPadRect.right, (float)this.mPadRect.bottom);
      }

      if (this.mDrawing != null) {
         RectF tmpRect = new RectF(this.mAutoMovingRect);
         tmpRect.offset(-this.mPadRect.left, -this.mPadRect.top);
         this.mDrawing.updateRect(tmpRect);
      }

      if (this.mRelative != null) {
         android.widget.RelativeLayout.LayoutParams totalLayoutParams = new android.widget.RelativeLayout.LayoutParams((int)Math.ceil((double)this.mPadRect.width()), (int)Math.ceil((double)this.mPadRect.height()));
         if (this.isArabic) {
            totalLayoutParams.rightMargin = (int)Math.ceil((double)((float)this.mScreenWidth - this.mPadRect.right));
         } else {
            totalLayoutParams.leftMargin = (int)Math.ceil((double)this.mPadRect.left);
         }

         totalLayoutParams.topMargin = (int)Math.floor((double)this.mPadRect.top);
         this.mRelative.setLayoutParams(totalLayoutParams);
         if (this.btMoveHandler != null) {
            this.btMoveHandler.setLayoutParams(this.makeMovingHandlerLP());
         }
      }

   }

   /**
    * Left and top are floored while right and bottom are ceiled, so the rect covers a box with
    * fractional edges. Example: X 10.4 and width 100.2 give left 10 and right 111.
    */
   public RectF getStrokeBoxRectF() {
      RectF rect = new RectF();
      rect.left = (float)Math.floor((double)(this.mBoxStartX + (float)this.mScreenStartX));
      rect.top = (float)Math.floor((double)(this.mBoxStartY + (float)this.mScreenStartY));
      rect.right = (float)Math.ceil((double)(this.mBoxStartX + (float)this.mScreenStartX + this.mBoxHeight * this.mBoxRate));
      rect.bottom = (float)Math.ceil((double)(this.mBoxStartY + (float)this.mScreenStartY + this.mBoxHeight));
      return rect;
   }

   /**
    * Drawing area without the border strips on the sides and bottom; onHoverEvent uses it for the
    * pen icon.
    */
   public RectF getDrawingPadRectF() {
      RectF rect = new RectF();
      if (this.mPadRect != null) {
         rect.left = this.mPadRect.left + (float)this.STROKE_PAD_BORDER_WIDTH;
         rect.top = this.mPadRect.top + (float)this.BUTTON_HEIGHT * this.mOnePT;
         rect.right = this.mPadRect.right - (float)this.STROKE_PAD_BORDER_WIDTH;
         rect.bottom = this.mPadRect.bottom - (float)this.STROKE_PAD_BORDER_WIDTH;
      }

      return rect;
   }

   /**
    * If the scaled bitmap is taller than the view, returns the real start Y when the canvas ends
    * above the view bottom, else 0. Otherwise returns the centring gap minus the space below the
    * canvas. Example: view 2000, bitmap 1000, bottom 1400 give 500 - 600 = -100.
    */
   private float getDistanceMoved(float canvasBottom) {
      float disMove = 0.0F;
      if ((float)this.mBitmapHeight * this.mRatio > (float)this.mScreenHeight) {
         if (canvasBottom < (float)this.mScreenHeight) {
            disMove = (float)this.mRealScreenStartY;
         }
      } else {
         disMove = ((float)this.mScreenHeight - (float)this.mBitmapHeight * this.mRatio) / 2.0F - ((float)this.mScreenHeight - canvasBottom);
      }

      return disMove;
   }

   /**
    * The canvas is placed from the pan: top is real start Y minus deltaY*ratio, and its height is
    * bitmap height*ratio. Example: start 0, deltaY 50 and ratio 2 give top -100. A positive start
    * X means a fixed horizontal position instead of a pan-based one.
    */
   private RectF getCanvasRectF() {
      RectF canvas = new RectF();
      canvas.top = (float)this.mRealScreenStartY - this.mDeltaY * this.mRatio;
      canvas.bottom = (float)this.mRealScreenStartY - this.mDeltaY * this.mRatio + (float)this.mBitmapHeight * this.mRatio;
      if (this.mScreenStartX > 0) {
         canvas.left = (float)this.mScreenStartX;
         canvas.right = (float)this.mScreenStartX + (float)this.mBitmapWidth * this.mRatio;
      } else {
         canvas.left = 0.0F - this.mDeltaX * this.mRatio;
         canvas.right = 0.0F - this.mDeltaX * this.mRatio + (float)this.mBitmapWidth * this.mRatio;
      }

      return canvas;
   }

   /**
    * Returns the field itself, not a copy, so changes by a caller move the pad.
    */
   public RectF getPadRectF() {
      return this.mPadRect;
   }

   /**
    * Smallest of three bounds: drawing height, visible width over the rate, and view height minus
    * pad height minus half the outline. Example: pad 1600x468 with rate 4.3, width 1080 and height
    * 2000 give min(372, 251, 1530) = 251.
    */
   private float getStrokeBoxHeightMax() {
      return Math.min(Math.min(this.mPadRect.width() / this.mBoxRate, ((float)this.mScreenWidth - (float)(this.mScreenStartX * 2)) / this.mBoxRate), (float)this.mScreenHeight - this.mPadRect.height() - (float)this.STROKE_BOX_WIDTH / 2.0F);
   }

   /**
    * Unlike getDrawingPadRectF, this keeps the side and bottom borders.
    */
   public RectF getDrawingRectF() {
      return new RectF(this.mPadRect.left, this.mPadRect.top + (float)this.BUTTON_HEIGHT * this.mOnePT, this.mPadRect.right, this.mPadRect.bottom);
   }

   /**
    * True only while stylus-type drawing is active in the drawing state; a box move or button
    * press clears mIsStrokeDrawing.
    */
   public boolean isStroking() {
      return this.mIsStrokeDrawing && this.mState == 9;
   }

   public void setToolTipEnabled(boolean enable) {
      this.mIsToolTip = enable;
   }

   public void setPointerDrawable(Drawable d) {
      if (this.mHoverPointer != null) {
         this.mHoverPointer.setPointerDrawable(d);
      }

   }

   @SuppressLint({"ClickableViewAccessibility"})
   public boolean onTouchEvent(MotionEvent event) {
      boolean ret = true;
      if (this.mToolAndActionMap != null && this.mDrawing != null && this.mActionListener != null) {
         if (!this.mEnable) {
            ret = true;
         } else if (this.mActionListener.onPreTouch(event)) {
            ret = true;
         } else if (this.isPadAutoMoving) {
            ret = true;
         } else if (event.getPointerCount() > 1) {
            this.mActionListener.onCancelStroke();
            this.refresh();
            if (!this.updateFrameAndPadBuffers(false)) {
               this.updateFrameBuffer();
            }

            if (this.preEvent != null && this.preEvent.getAction() == 2 && (this.preToolType == 3 || this.preToolType == 4)) {
               this.preEvent.setAction(1);
               this.mActionListener.onViewTouchEvent(this.preEvent, this.mBoxStartX + (float)this.mScreenStartX, this.mBoxStartY + (float)this.mScreenStartY, this.mBoxHeight / (this.mPadRect.height() - (float)this.BUTTON_HEIGHT * this.mOnePT), this.mBoxHeight / (this.mPadRect.height() - (float)this.BUTTON_HEIGHT * this.mOnePT));
               this.preEvent = null;
            }

            ret = true;
         } else {
            // Selection runs for every event, even those that later draw, so mState is current
            // before the drawing branch is checked.
            this.onTouchSelection(event);
            int action = event.getAction() & 255;
            RectF rect = new RectF(0.0F, 0.0F, this.mPadRect.width(), this.mPadRect.height() - (float)this.BUTTON_HEIGHT * this.mOnePT);
            if (this.mState == 9) {
               // Moves the event into drawing-area coordinates; the same, now shifted, event is
               // later passed to onPostTouch.
               event.offsetLocation(-this.mPadRect.left, -(this.mPadRect.top + (float)this.BUTTON_HEIGHT * this.mOnePT));
               int toolTypeAction = this.mToolAndActionMap.get(event.getToolType(0));
               // If the haptic sound reports the event as handled, the touch stops here and
               // onPostTouch is skipped.
               if (this.mSpenHapticSound != null && this.mSpenHapticSound.onTouchHaptic(event, toolTypeAction)) {
                  return true;
               }

               if (event.getPointerCount() >= 2) {
                  this.mIsMultiTouch = true;
               } else {
                  this.mIsMultiTouch = false;
               }

               // A change of tool flushes the previous one: a moving stroke is cancelled, and a
               // moving eraser or remover gets a synthesized up before the new tool starts.
               if (this.preToolType != toolTypeAction) {
                  this.refresh();
                  if (!this.updateFrameAndPadBuffers(false)) {
                     this.updateFrameBuffer();
                  }

                  if (this.preEvent != null && this.preEvent.getAction() == 2) {
                     if (this.preToolType == 2) {
                        this.mActionListener.onCancelStroke();
                        this.preEvent = null;
                     }

                     if (this.preToolType == 3) {
                        this.preEvent.setAction(1);
                        this.mDrawing.onTouchEraser(this.preEvent);
                        this.preEvent = null;
                     }

                     if (this.preToolType == 4) {
                        this.preEvent.setAction(1);
                        this.mDrawing.onTouchRemover(this.preEvent);
                        this.preEvent = null;
                     }
                  }
               }

               if (toolTypeAction == 2) {
                  if (action == 0 && this.mIsToolTip && (event.getToolType(0) == 2 || event.getToolType(0) == 3)) {
                     this.mHoverPointer.setPointerDrawable((Drawable)null);
                  }

                  this.mIsStrokeDrawing = true;
                  this.mDrawing.onTouchInput(event);
                  // A copy is kept as preEvent, since the framework may reuse the event after
                  // dispatch. Later checks read its action.
                  this.preEvent = MotionEvent.obtain(event);
               } else {
                  this.mIsStrokeDrawing = false;
                  if (toolTypeAction == 3 || toolTypeAction == 4 || toolTypeAction == 5) {
                     // Eraser-style input is handled only inside the drawing rect. A move with no
                     // earlier event becomes a down, so a drag that enters from outside starts a
                     // fresh erase.
                     if (rect.contains(event.getX(), event.getY())) {
                        if (action == 2 && this.preEvent == null) {
                           event.setAction(0);
                        }

                        if (toolTypeAction == 3) {
                           this.mDrawing.onTouchEraser(event);
                        } else if (toolTypeAction == 4) {
                           this.mDrawing.onTouchRemover(event);
                        }

                        if (!this.mIsMultiTouch) {
                           // The box origin in view pixels and the box-to-pad scale let the
                           // listener map the event onto the canvas.
                           this.mActionListener.onViewTouchEvent(event, this.mBoxStartX + (float)this.mScreenStartX, this.mBoxStartY + (float)this.mScreenStartY, this.mBoxHeight / (this.mPadRect.height() - (float)this.BUTTON_HEIGHT * this.mOnePT), this.mBoxHeight / (this.mPadRect.height() - (float)this.BUTTON_HEIGHT * this.mOnePT));
                        }

                        if (action == 1 || action == 3) {
                           this.updatePad();
                        } else if (!this.updateFrameAndPadBuffers(false)) {
                           this.updateFrameBuffer();
                        }

                        this.preEvent = MotionEvent.obtain(event);
                     } else if (this.preEvent != null && (this.preEvent.getAction() == 2 || event.getAction() == 3)) {
                        event.setAction(1);
                        if (toolTypeAction == 3) {
                           this.mDrawing.onTouchEraser(event);
                        } else if (toolTypeAction == 4) {
                           this.mDrawing.onTouchRemover(event);
                        }

                        if (!this.mIsMultiTouch) {
                           this.mActionListener.onViewTouchEvent(event, this.mBoxStartX + (float)this.mScreenStartX, this.mBoxStartY + (float)this.mScreenStartY, this.mBoxHeight / (this.mPadRect.height() - (float)this.BUTTON_HEIGHT * this.mOnePT), this.mBoxHeight / (this.mPadRect.height() - (float)this.BUTTON_HEIGHT * this.mOnePT));
                        }

                        this.preEvent = null;
                        this.updatePad();
                     }
                  }
               }

               this.preToolType = toolTypeAction;
            }

            if (this.mActionListener != null && this.mActionListener.onPostTouch(event)) {
               ret = true;
            }
         }
      } else {
         ret = false;
      }

      return ret;
   }

   /**
    * On down, picks the state from where the touch lands; on move, applies it; on up, cancel or
    * pointer-down, commits box changes. dX and dY are previous minus current, so subtracting them
    * moves things with the finger.
    */
   private boolean onTouchSelection(MotionEvent event) {
      if (this.mDrawing == null) {
         return false;
      } else {
         RectF tmpRect = new RectF();
         int action = event.getAction() & 255;
         float curX = event.getX();
         float curY = event.getY();
         float dX = this.mPrePoint.x - curX;
         float dY = this.mPrePoint.y - curY;
         switch(action) {
         case 0:
            this.mPrePoint.x = curX;
            this.mPrePoint.y = curY;
            // In the button bar only a 140 px band centred on the pad moves the pad; the other bar
            // touches leave the state at none so the buttons get the tap.
            if (this.mPadRect.contains(curX, curY)) {
               tmpRect.set(this.mPadRect.left, this.mPadRect.top, this.mPadRect.right, this.mPadRect.top + (float)this.BUTTON_HEIGHT * this.mOnePT);
               if (tmpRect.contains(curX, curY)) {
                  tmpRect.set(this.mPadRect.left + this.mPadRect.width() / 2.0F - 70.0F, this.mPadRect.top, this.mPadRect.left + this.mPadRect.width() / 2.0F + 70.0F, this.mPadRect.bottom);
                  if (tmpRect.contains(curX, curY)) {
                     this.mState = 3;
                  } else {
                     this.mState = 0;
                  }
               } else {
                  this.mState = 9;
                  if (this.isArabic) {
                     // For right-to-left layouts this hit rect is centred on the strip's right
                     // edge and covers the handle height at the strip bottom.
                     tmpRect.set(this.mAutoMovingRect.right - (float)((int)((float)this.PAD_HANDLE_WIDTH / 2.0F * this.mOnePT)), this.mAutoMovingRect.bottom - (float)((int)((float)this.PAD_HANDLE_HEIGHT * this.mOnePT)), this.mAutoMovingRect.right + (float)((int)((float)this.PAD_HANDLE_WIDTH / 2.0F * this.mOnePT)), this.mAutoMovingRect.bottom);
                  } else {
                     // For other layouts the hit rect is centred on the strip's left edge and
                     // covers the handle height at the strip bottom.
                     tmpRect.set(this.mAutoMovingRect.left - (float)((int)((float)this.PAD_HANDLE_WIDTH / 2.0F * this.mOnePT)), this.mAutoMovingRect.bottom - (float)((int)((float)this.PAD_HANDLE_HEIGHT * this.mOnePT)), this.mAutoMovingRect.left + (float)((int)((float)this.PAD_HANDLE_WIDTH / 2.0F * this.mOnePT)), this.mAutoMovingRect.bottom);
                  }

                  if (tmpRect.contains(curX, curY)) {
                     this.mState = 5;
                  }
               }
            } else if (this.getStrokeBoxRectF().contains((int)curX, (int)curY)) {
               this.mState = 1;
               if (this.isArabic) {
                  tmpRect.set((int)(this.mBoxStartX + (float)this.mScreenStartX), (int)(this.mBoxStartY + (float)this.mScreenStartY + this.mBoxHeight - (float)this.STROKE_BOX_RESIZE * this.mOnePT), (int)(this.mBoxStartX + (float)this.mScreenStartX + (float)this.STROKE_BOX_RESIZE * this.mOnePT), (int)(this.mBoxStartY + (float)this.mScreenStartY + this.mBoxHeight));
                  tmpRect.offset((float)this.STROKE_BOX_RESIZE_GAP, (float)(-this.STROKE_BOX_RESIZE_GAP));
               } else {
                  tmpRect.set((int)(this.mBoxStartX + (float)this.mScreenStartX + this.mBoxHeight * this.mBoxRate - (float)this.STROKE_BOX_RESIZE * this.mOnePT), (int)(this.mBoxStartY + (float)this.mScreenStartY + this.mBoxHeight - (float)this.STROKE_BOX_RESIZE * this.mOnePT), (int)(this.mBoxStartX + (float)this.mScreenStartX + this.mBoxHeight * this.mBoxRate + (float)this.STROKE_BOX_RESIZE * this.mOnePT), (int)(this.mBoxStartY + (float)this.mScreenStartY + this.mBoxHeight + (float)this.STROKE_BOX_RESIZE * this.mOnePT));
                  tmpRect.offset((float)(-this.STROKE_BOX_RESIZE_GAP), (float)(-this.STROKE_BOX_RESIZE_GAP));
               }

               if (tmpRect.contains(curX, curY)) {
                  this.mState = 2;
               }
            } else {
               this.mState = 0;
            }

            // Box move and resize start by cropping the buffers with the box-move flag set, so the
            // pad shows the area under the box as the drag begins.
            if (this.mState == 1 || this.mState == 2) {
               this.updateFrameAndPadBuffers(true);
            }
            break;
         case 1:
         case 3:
         case 5:
            if (this.mState != 1 && this.mState != 3 && this.mState != 2) {
               break;
            }

            // After a resize the drawing receives the final height. The box position is saved for
            // Enter only after a box move.
            if (this.mState == 2) {
               this.mDrawing.setBoxHeight(this.mBoxHeight);
            }

            this.mBoxStartX = (float)Math.floor((double)this.mBoxStartX);
            this.mBoxStartY = (float)Math.floor((double)this.mBoxStartY);
            this.updateBox(this.mState == 1, 0.0F);
            this.updatePad();
            this.mState = 0;
            break;
         case 2:
            if (this.mState == 1) {
               this.mBoxStartX -= dX;
               this.mBoxStartY -= dY;
               this.checkBox();
            } else if (this.mState == 2) {
               if (this.mBoxHeightChange) {
                  float mBoxEndX = (float)Math.ceil((double)(this.mBoxStartX + this.mBoxHeight * this.mBoxRate));
                  // New height follows the finger: finger Y minus box top, floored. For
                  // right-to-left layouts it is also clamped and the right edge is kept fixed, so
                  // the box grows leftward.
                  this.mBoxHeight = event.getY() - this.mBoxStartY - (float)this.mScreenStartY;
                  this.mBoxHeight = (float)Math.floor((double)this.mBoxHeight);
                  if (this.isArabic) {
                     if (this.mBoxHeight < (float)this.STROKE_BOX_HEIGHT_LIMIT) {
                        this.mBoxHeight = (float)this.STROKE_BOX_HEIGHT_LIMIT;
                     }

                     if (this.mBoxHeight * this.mBoxRate > this.mPadRect.width()) {
                        this.mBoxHeight = this.mPadRect.width() / this.mBoxRate;
                     }

                     this.mBoxStartX = mBoxEndX - this.mBoxHeight * this.mBoxRate;
                  }

                  this.checkBox();
               }
            } else if (this.mState == 3) {
               // Dragging the pad past the canvas bottom moves the canvas by the overlap and keeps
               // the box at the same distance from the canvas bottom.
               this.mPadRect.offset(-dX, -dY);
               this.updateLayout();
               if (this.mPadRect.top > this.mCanvasRect.bottom) {
                  float y = this.mCanvasRect.bottom - this.mBoxStartY - (float)this.mScreenStartY;
                  this.mActionListener.onMoveCanvas(this.mPadRect.top - this.mCanvasRect.bottom);
                  this.mBoxStartY = this.mCanvasRect.bottom - y - (float)this.mScreenStartY;
                  this.mPadRect.offset(0.0F, this.mCanvasRect.bottom - this.mPadRect.top);
               }
            } else if (this.mState == 5) {
               // Strip drag: for right-to-left layouts the strip width stays between one fifth and
               // one half of the pad; for other layouts the strip's left edge stays between half
               // and four fifths of the pad width.
               if (this.isArabic) {
                  this.mAutoMoveArea -= dX;
                  if (this.mAutoMoveArea > this.mPadRect.width() / 2.0F) {
                     this.mAutoMoveArea = this.mPadRect.width()/2.0F;
                  }

                  if (this.mAutoMoveArea < this.mPadRect.width() / 5.0F) {
                     this.mAutoMoveArea = this.mPadRect.width()/5.0F;
                  }

                  this.mAutoMovingRect.right = this.mPadRect.left + this.mAutoMoveArea;
               } else {
                  this.mAutoMoveArea -= dX;
                  if (this.mAutoMoveArea < this.mPadRect.width() / 2.0F) {
                     this.mAutoMoveArea = this.mPadRect.width()/2.0F;
                  }

                  if (this.mAutoMoveArea > this.mPadRect.width() * 4.0F / 5.0F) {
                     this.mAutoMoveArea = this.mPadRect.width() * 4.0F / 5.0F;
                  }

                  this.mAutoMovingRect.left = this.mPadRect.left + this.mAutoMoveArea;
               }

               tmpRect.set(this.mAutoMovingRect);
               tmpRect.offset(-this.mPadRect.left, -this.mPadRect.top);
               if (this.btMoveHandler != null) {
                  this.btMoveHandler.setLayoutParams(this.makeMovingHandlerLP());
                  this.invalidate();
               }

               this.mDrawing.updateRect(tmpRect);
            }

            this.mPrePoint.x = curX;
            this.mPrePoint.y = curY;
            // Box changes also refresh the drawing frame buffer at once; pad and strip changes
            // only invalidate.
            if (this.mState == 2 || this.mState == 3 || this.mState == 5 || this.mState == 1) {
               if (this.mState == 2 || this.mState == 1) {
                  this.refresh();
                  this.updateFrameBuffer();
               }

               this.invalidate();
            }
         }

         return true;
      }
   }

   /**
    * Shows the pen hover icon over the drawing area while tooltips are on; the pen name is used
    * only in the drawing state. ACTION_HOVER_EXIT (10) or leaving the area removes the icon. Hover
    * is always consumed.
    */
   public boolean onHoverEvent(MotionEvent event) {
      if (this.mEnable && this.mIsToolTip && this.mHoverPointer != null && this.mDrawing != null) {
         RectF padDrawingRectF = this.getDrawingPadRectF();
         if (padDrawingRectF.contains(event.getX(), event.getY()) && event.getAction() != 10) {
            if (this.mState == 9) {
               this.mHoverPointer.setPenHoverPoint(this.mDrawing.getPenName());
            } else {
               this.mHoverPointer.setPenHoverPoint(null);
            }

            this.mHoverPointer.setCustomHoveringSpenIcon();
         } else if (!padDrawingRectF.contains(event.getX(), event.getY()) || event.getAction() == 10) {
            this.mHoverPointer.removeHoveringIcon();
         }
      }

      return true;
   }

   @TargetApi(21)
   private RelativeLayout makeLayout() {
      RelativeLayout relative = new RelativeLayout(this.mContext);
      RelativeLayout buttonLayout = (RelativeLayout)this.mLayoutUtil.getLayout("engine_zoompad_layout_v41");
      ColorStateList colorStateList = new ColorStateList(new int[][]{new int[]{android.R.attr.state_pressed}}, new int[]{Color.argb(30, 0, 0, 0)});
      if (Build.VERSION.SDK_INT > 19) {
         relative.setBackground(new RippleDrawable(colorStateList, (Drawable)null, (Drawable)null));
      }

      RelativeLayout drawRelative = new RelativeLayout(this.mContext);
      android.widget.RelativeLayout.LayoutParams drawingLayout = new android.widget.RelativeLayout.LayoutParams((int)(this.mPadRect.width() - (float)(this.STROKE_PAD_BORDER_WIDTH * 2)), (int)(this.mPadRect.height() - (float)this.BUTTON_HEIGHT * this.mOnePT - (float)this.STROKE_PAD_BORDER_WIDTH));
      if (this.isArabic) {
         drawingLayout.rightMargin = (int)Math.ceil((double)this.STROKE_PAD_BORDER_WIDTH);
      } else {
         drawingLayout.leftMargin = (int)Math.ceil((double)this.STROKE_PAD_BORDER_WIDTH);
      }

      drawingLayout.topMargin = (int)Math.floor((double)((float)this.BUTTON_HEIGHT * this.mOnePT));
      drawRelative.setLayoutParams(drawingLayout);
      relative.addView(drawRelative);
      // mPadMovingView is added to the outer container, not to the inset drawing area, so it is
      // not limited to the drawing bounds.
      if (this.mDrawing != null) {
         drawRelative.addView(this.mDrawing);
         relative.addView(this.mDrawing.mPadMovingView);
      }


      if (buttonLayout != null) {
         relative.addView(buttonLayout);
         final ImageButton[] buttonArray = new ImageButton[6];
         String[] buttonDescription = new String[]{"move_left", "move_right", "enter", "move_up", "move_down", "close"};
         String[] buttonString = new String[]{"left", "right", "enter", "up", "down", "close"};
         boolean[] buttonEnabled = new boolean[]{this.mLeftButton, this.mRightButton, this.mEnterButton, this.mUpButton, this.mDownButton, true};

         // Children 0-5 of the bar layout are taken as the left, right, enter, up, down and close
         // buttons, and child 6 as the pad handle image, so the layout must keep that order.
         for(int i = 0; i < 6; ++i) {
        	 final int buttonIndex = i;
            buttonArray[i] = (ImageButton)buttonLayout.getChildAt(i);
            buttonArray[i].setContentDescription(this.mTextUtil.setString("pen_string_" + buttonDescription[i]));
            if (Build.VERSION.SDK_INT > 19) {
               buttonArray[i].setBackground(new RippleDrawable(colorStateList, (Drawable)null, (Drawable)null));
            }

            buttonArray[i].setImageDrawable(this.mImageUtil.setDrawableImg("zoompad_menu_" + buttonString[i] + "_sdk4", this.BUTTON_WIDTH, this.BUTTON_HEIGHT));
            // A disabled button gets alpha 77 and no click listener; buttons 0-4 go through
            // setButtonState, and close calls stop unless a stroke is moving.
            if (buttonEnabled[i]) {
               if (i < 5) {
                  buttonArray[i].setOnClickListener(new View.OnClickListener() {
                     public void onClick(View v) {
                         SpenNotePad.this.setButtonState(SpenNotePad.this.buttonState[buttonIndex], false);
                     }
                  });
               } else {
            	   buttonArray[i].setOnClickListener(new View.OnClickListener() {
                       public void onClick(View v) {
                          if (SpenNotePad.this.preEvent == null || SpenNotePad.this.preEvent.getAction() != 2) {
                             SpenNotePad.this.stop();
                          }
                       }
                    });
               }
            } else {
               buttonArray[i].setImageAlpha(77);
            }
         }

         ImageView moveImage = (ImageView)buttonLayout.getChildAt(6);
         moveImage.setImageDrawable(this.mImageUtil.setDrawableImg("zoompad_handler_sdk4", this.PAD_HANDLER_WIDTH, this.BUTTON_HEIGHT));
      }

      return relative;
   }

   /**
    * Looks up the drawable in the app's own package first and falls back to the Spen package.
    * Drawables other than BitmapDrawable are drawn into a new ARGB_8888 bitmap. Returns null
    * without context or Spen resources, or when neither package has the name.
    */
   Bitmap setDrawableBitmap(String drawableName, int width, int height) {
      Bitmap bitmap = null;
      if (this.mContext != null && this.mSdkResources != null) {
         int mDrawableResID = this.mContext.getResources().getIdentifier(drawableName, "drawable", this.mContext.getPackageName());
         Drawable drawable = null;
         if (mDrawableResID == 0) {
            mDrawableResID = this.mSdkResources.getIdentifier(drawableName, "drawable", Spen.getSpenPackageName());
            if (mDrawableResID != 0) {
               drawable = this.mImageUtil.resizeImage(this.mSdkResources, mDrawableResID, width, height, false);
               if (drawable != null) {
                  if (drawable instanceof BitmapDrawable) {
                     bitmap = ((BitmapDrawable)drawable).getBitmap();
                  } else {
                     bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                     Canvas canvas = new Canvas(bitmap);
                     drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                     drawable.draw(canvas);
                  }
               }
            }
         } else {
            drawable = this.mImageUtil.resizeImage(this.mContext.getResources(), mDrawableResID, width, height, false);
            if (drawable != null) {
               if (drawable instanceof BitmapDrawable) {
                  bitmap = ((BitmapDrawable)drawable).getBitmap();
               } else {
                  bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                  Canvas canvas = new Canvas(bitmap);
                  drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                  drawable.draw(canvas);
               }
            }
         }
      }

      return bitmap;
   }

   public void refresh() {
      if (this.mDrawing != null) {
         this.mDrawing.refresh();
      }

   }

   /**
    * Delays the auto-advance of the box. mLastX keeps the largest lift X seen while moving stays
    * enabled, and disabling resets it to 0. It holds the pad through a WeakReference and does
    * nothing once the pad is gone or has no listener.
    */
   private static class MoveHandler extends Handler {
      private static final int MOVING_MESSAGE = 1;
      private static final int MOVING_DELAY = 600;
      private boolean mIsMoving;
      private float mLastX;
      private final WeakReference<SpenNotePad> mSpenNotePad;

      MoveHandler(SpenNotePad view) {
         this.mIsMoving = false;
         this.mSpenNotePad = new WeakReference<>(view);
      }

      public void setMovingEnabled(boolean enable, float x) {
         this.mIsMoving = enable;
         if (this.mIsMoving) {
            if (this.mLastX < x) {
               this.mLastX = x;
            }
         } else {
            this.mLastX = 0.0F;
         }

      }

      public boolean isMovingEnabled() {
         return this.mIsMoving;
      }

      public void handleMessage(Message msg) {
         if (msg.what == 1) {
            SpenNotePad notePad = (SpenNotePad)this.mSpenNotePad.get();
            if (notePad == null) {
               return;
            }

            if (notePad.mActionListener == null) {
               return;
            }

            float saveX = notePad.mBoxStartX;
            float saveY = notePad.mBoxStartY;
            notePad.mState = 0;
            float dis;
            if (notePad.isArabic) {
               // At the line end (box at the edge with the pan exhausted), the advance becomes an
               // Enter, that is, a move to the next line.
               if (notePad.mBoxStartX <= notePad.mOnePT * 1.0F && notePad.mDeltaX == 0.0F) {
                  notePad.setButtonState(8, true);
                  return;
               }

               // The step grows with how far into the strip the lift was. For right-to-left
               // layouts it is (width - lastX - width/10) * box width / width.
               notePad.mBoxStartX -= (notePad.mPadRect.width() - this.mLastX - notePad.mPadRect.width() / 10.0F) * (notePad.mBoxHeight * notePad.mBoxRate) / notePad.mPadRect.width();
            } else {
               dis = notePad.mBoxStartX + (float)notePad.mScreenStartX + notePad.mBoxHeight * notePad.mBoxRate + notePad.mOnePT * 1.0F;
               float sY = (float)(notePad.mScreenWidth - notePad.mScreenStartX);
               if (dis >= sY && notePad.mDeltaX == notePad.mMaxDeltaX) {
                  notePad.setButtonState(8, true);
                  return;
               }

               // Example: pad 1000, box width 300 and lift X 850 give (850 - 100) * 300 / 1000 =
               // 225 px to the right.
               notePad.mBoxStartX += (this.mLastX - notePad.mPadRect.width() / 10.0F) * (notePad.mBoxHeight * notePad.mBoxRate) / notePad.mPadRect.width();
            }

            this.mIsMoving = false;
            // The overhang past the view's right edge becomes the pan distance, so updateBox pans
            // by exactly what the box went past.
            dis = notePad.mBoxStartX + notePad.mBoxHeight * notePad.mBoxRate - (float)notePad.mScreenWidth;
            Log.d("ZoomPad", "move panning" + dis);
            notePad.checkBox();
            notePad.updateBox(false, dis);
            notePad.updatePad();
            notePad.setBoxAnimation(saveX, notePad.mBoxStartX, saveY, notePad.mBoxStartY);
            notePad.setPadDrawingAnimation(saveX, notePad.mBoxStartX, saveY, notePad.mBoxStartY);
         }

      }
   }

   /**
    * Callbacks to the canvas owner. onChangePan and onMoveCanvas are expected to apply the pan or
    * move, and onCropBitmap returning false makes the pad fall back to its own frame buffer
    * update.
    */
   public interface ActionListener {
      void onUpdate(MotionEvent event);

      boolean onPreTouch(MotionEvent event);

      boolean onPostTouch(MotionEvent event);

      /**
       * The start point is the box origin in view pixels, and both ratios are box height over
       * drawing-area height, so event X/Y times a ratio plus the start gives canvas-view
       * coordinates.
       */
      void onViewTouchEvent(MotionEvent event, float startX, float startY, float ratioX, float ratioY);

      void onChangePan(float deltaX, float deltaY);

      void onSizeChanged();

      boolean onCropBitmap(Bitmap bitmap, RectF rect, boolean isBoxMoveResize);

      void onStop();

      boolean onMoveCanvas(float distance);

      void onCancelStroke();
   }

   /**
    * Overlay view that dims everything outside the stroke box and draws its outline and resize
    * handle. It reads and briefly changes the outer box fields while drawing.
    */
   public class BoxView extends View {
      private float offsetX;
      private float offsetY;
      private float deltaX;
      private float deltaY;

      private int layoutWidth;
      private int layoutHeight;

      public BoxView(Context mContext) {
         super(mContext);
         this.offsetX = 0.0F;
         this.offsetY = 0.0F;
         this.deltaX = 0.0F;
         this.deltaY = 0.0F;

         this.layoutWidth = 0;
         this.layoutHeight = 0;
      }

      private void offset(float x, float y) {
         this.offsetX = x;
         this.offsetY = y;
      }

      private void setDelta(float x, float y) {
         this.deltaX = x;
         this.deltaY = y;
      }

      /**
       * Does nothing until the view has a height. It sets the layout params on the outer mBoxView,
       * with right margin for right-to-left layouts and left margin otherwise.
       */
      private void updateLayout(RectF rect) {
         if(mScreenHeight==0)
            return;
         layoutWidth = (int) rect.width();
         layoutHeight = (int) rect.height();

         RelativeLayout.LayoutParams boxLayoutParams = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
         if (isArabic) {
            boxLayoutParams.rightMargin = (int) ((float) mScreenWidth - rect.right);
         } else {
            boxLayoutParams.leftMargin = (int) rect.left;
         }
         boxLayoutParams.topMargin =  (int) rect.top;
         mBoxView.setLayoutParams(boxLayoutParams);
      }

      /**
       * Resets to the full view with no offset or delta, so the box is drawn at its actual
       * position.
       */
      private void initLayout() {
         if (mScreenWidth==0 || mScreenHeight==0) {
            return;
         }
         mBoxView.offset(0, 0);
         mBoxView.setDelta(0, 0);
         mBoxView.updateLayout(new RectF(0, 0, mScreenWidth, mScreenHeight));
      }

      protected void onDraw(Canvas canvas) {
         super.onDraw(canvas); 
         if (dstRect == null || mBitmap == null) {
            return;
         }

         // The delta is subtracted from the shared box origin while drawing and added back at the
         // end, so during an animation the box is drawn at its pre-move place; any code reading
         // these fields during onDraw sees the shifted values.
         mBoxStartX -= deltaX;
         mBoxStartY -= deltaY;

         // Four dim rectangles cover the areas above, left of, right of and below the box.
         canvas.drawRect(0, 0, layoutWidth, mBoxStartY + mScreenStartY + offsetY, mDimPaint);
         canvas.drawRect(0, mBoxStartY + mScreenStartY + offsetY, mBoxStartX + mScreenStartX + offsetX, mBoxStartY + mScreenStartY + mBoxHeight + offsetY, mDimPaint);
         canvas.drawRect(mBoxStartX + mScreenStartX + mBoxHeight * mBoxRate + offsetX, mBoxStartY + mScreenStartY + offsetY, layoutWidth, mBoxStartY + mScreenStartY + mBoxHeight + offsetY, mDimPaint);
         canvas.drawRect(0, mBoxStartY + mScreenStartY + mBoxHeight + offsetY, layoutWidth, layoutHeight, mDimPaint);

         if (isArabic) {
            dstRect.set((int) (mBoxStartX + mScreenStartX), (int) (mBoxStartY + mScreenStartY + mBoxHeight - (float) STROKE_BOX_RESIZE * mOnePT), (int) (mBoxStartX + mScreenStartX + (float) STROKE_BOX_RESIZE * mOnePT), (int) (mBoxStartY + mScreenStartY + mBoxHeight));
            dstRect.offset(offsetX + (float) STROKE_BOX_RESIZE_GAP, offsetY - (float) STROKE_BOX_RESIZE_GAP);
         } else {
            dstRect.set((int) (mBoxStartX + mScreenStartX + mBoxHeight * mBoxRate - (float) STROKE_BOX_RESIZE * mOnePT), (int) (mBoxStartY + mScreenStartY + mBoxHeight - (float) STROKE_BOX_RESIZE * mOnePT), (int) (mBoxStartX + mScreenStartX + mBoxHeight * mBoxRate), (int) (mBoxStartY + mScreenStartY + mBoxHeight));
            dstRect.offset(offsetX - (float) STROKE_BOX_RESIZE_GAP, offsetY - (float) STROKE_BOX_RESIZE_GAP);
         }

         if (mBoxHeightChange) {
            if (isArabic) {
               if(mBitmap[4] != null)
                  canvas.drawBitmap(mBitmap[4], null, dstRect, mAntiAliasPaint);
            } else {
               if(mBitmap[2] != null)
                  canvas.drawBitmap(mBitmap[2], null, dstRect, mAntiAliasPaint);
            }
         }
         RectF boxRect = getStrokeBoxRectF();
         boxRect.offset(offsetX, offsetY);
         // Insetting by half the outline width keeps the whole stroke inside the box rect.
         boxRect.inset(STROKE_BOX_WIDTH / 2.0F, STROKE_BOX_WIDTH / 2.0F);
         canvas.drawRect(boxRect, mBoxPaint);

         mBoxStartX += deltaX;
         mBoxStartY += deltaY;
      }
   }
}
