/*
 * Hosts a note-editing canvas whose layout, drawing and hit testing run behind a native handle.
 * Java translates Android touch, hover, key, wheel, focus, accessibility and IME callbacks into
 * Native_* calls keyed by nativeCanvas. It reports results through the registered Spen*Listener
 * objects. init must succeed before anything else works: it creates the handle, a SpenContext, a
 * draw loop, a gesture detector and helper managers for writing, text input, the scroll bar,
 * voice, GIF frames and floating holders. A zero nativeCanvas means construction failed or close()
 * has run, and most methods then return early or a default. close() tears the helpers down,
 * finalizes the native canvas and unregisters the Activity callbacks.
 */
package com.samsung.android.sdk.composer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v13.view.inputmethod.EditorInfoCompat;
import android.support.v13.view.inputmethod.InputConnectionCompat;
import android.support.v13.view.inputmethod.InputContentInfoCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.composer.composer.SpenBitmapLoader;
import com.samsung.android.sdk.composer.composer.SpenComposerContextMenu;
import com.samsung.android.sdk.composer.composer.SpenContext;
import com.samsung.android.sdk.composer.composer.SpenDrawLoop;
import com.samsung.android.sdk.composer.composer.SpenFloatingHolderListener;
import com.samsung.android.sdk.composer.composer.SpenFloatingHolderManager;
import com.samsung.android.sdk.composer.composer.SpenFloatingImageButton;
import com.samsung.android.sdk.composer.composer.SpenFloatingTextView;
import com.samsung.android.sdk.composer.composer.SpenGifManager;
import com.samsung.android.sdk.composer.composer.SpenGifManagerListener;
import com.samsung.android.sdk.composer.composer.SpenResources;
import com.samsung.android.sdk.composer.composer.SpenScrollBar;
import com.samsung.android.sdk.composer.composer.SpenScrollBarEdgeEffectListener;
import com.samsung.android.sdk.composer.document.SpenContentBase;
import com.samsung.android.sdk.composer.document.SpenContentImage;
import com.samsung.android.sdk.composer.document.SpenContentText;
import com.samsung.android.sdk.composer.document.SpenContentVoice;
import com.samsung.android.sdk.composer.document.SpenContentWeb;
import com.samsung.android.sdk.composer.document.SpenSDoc;
import com.samsung.android.sdk.composer.document.textspan.SpenTextSpan;
import com.samsung.android.sdk.composer.document.util.SpenSDocUtil;
import com.samsung.android.sdk.composer.input.SpenInputManager;
import com.samsung.android.sdk.composer.util.ComposerUtil;
import com.samsung.android.sdk.composer.util.CustomLinkify;
import com.samsung.android.sdk.composer.util.DateTimeLinkify;
import com.samsung.android.sdk.composer.util.Patterns;
import com.samsung.android.sdk.composer.util.SpenAnalyticsUtil;
import com.samsung.android.sdk.composer.util.SpenDvfsManager;
import com.samsung.android.sdk.composer.voice.FloatingVoiceView;
import com.samsung.android.sdk.composer.voice.MediaKeyEventManager;
import com.samsung.android.sdk.composer.voice.SpenFloatingVoiceViewListener;
import com.samsung.android.sdk.composer.voice.VoiceManager;
import com.samsung.android.sdk.composer.writing.WritingManager;
import com.samsung.android.sdk.pen.recognition.SPenRecognitionWorker;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import com.samsung.android.sdk.pen.util.SpenHwuiHandler;
import com.samsung.android.spen.R;
import com.samsung.android.spen.libwrapper.CscFeatureWrapper;
import com.samsung.android.spen.libwrapper.utils.PlatformException;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * View wrapper around the native canvas. The private on* handlers update listeners, the context
 * menu and transparent floating child views. Those floating views are added to the parent layout,
 * which is cast to ViewGroup, and they are given RelativeLayout parameters. The scroll bar and
 * floating voice view also live in the parent as siblings of this view, not as children.
 */
public class SpenComposerView extends View {
    private static final String TAG = "SpenComposerView";

    /**
     * Mode values are stored in SpenContext through setMode. getMode returns 0 when no context
     * exists, and 0 matches none of these constants. Only MODE_EDIT enables the IME connection and
     * key routing to the input manager, and only MODE_VIEW clears the selection in stopActionMode.
     * MODE_RECYCLEBIN makes every single tap ask the dialog listener for its not-supported dialog.
     */
    public static final int MODE_VIEW = 1;

    public static final int MODE_EDIT = 2;

    public static final int MODE_RECYCLEBIN = 3;

    /**
     * Handle returned by Native_init and passed as the first argument of every native call. Zero
     * means init failed or close() already finalized it; the guards in public methods test this.
     * ContextMenuHandler reads it directly from the view, because it is a static class that holds
     * the view only weakly.
     */
    private long nativeCanvas = 0;

    private SpenContext mSpenContext = null;

    /**
     * Created in init and handed to Native_construct. onDetachedFromWindow drops it only when
     * nativeCanvas is already zero. close() drops it only when the view is no longer attached. So
     * whichever of the two runs last releases it, and a live view that is detached and reattached
     * keeps the same loop.
     */
    private SpenDrawLoop mSpenDrawLoop = null;

    private GestureDetector mGestureDetector = null;

    private Activity mActivity = null;
    /**
     * Single object registered both as ComponentCallbacks2 on the Activity and as
     * ActivityLifecycleCallbacks on its Application; close() unregisters both and sets the field
     * to null. onConfigurationChanged checks this field for null because a configuration change
     * may arrive after close().
     */
    private LifecycleCallback mLifecycleCallback = new LifecycleCallback();

    private SpenContextMenuListener mSpenContextMenuListener = null;
    private SpenScrollListener mSpenScrollListener = null;
    private SpenItemClickListener mSpenItemClickListener = null;
    private SpenSoftInputListener mSpenSoftInputListener = null;
    private SpenCursorChangedListener mSpenCursorChangedListener = null;
    private SpenActionListener mSpenActionListener = null;
    private SpenImageResizeListener mSpenImageResizeListener = null;
    private SpenItemLongPressListener mSpenItemLongPressListener = null;
    private SpenDialogActionListener mSpenDialogActionListener = null;

    private SpenInputManager mInputManager = null;

    /**
     * Last non-zero layout width and height, set in onLayout. onScrollChanged uses them for the
     * scroll bar. A layout pass with zero width or height leaves the previous values in place, so
     * the scroll range is never computed from a collapsed view.
     */
    private int mScreenWidth;

    private int mScreenHeight;

    private SpenSDoc mDocument = null;

    /**
     * Last scroll top reported by onScrollChanged. It is added as a vertical offset to the rect
     * from Native_getContextMenuRect before the context menu is positioned, both in onLayout and
     * in ContextMenuHandler. For example, a top of 300 moves a rect whose top is 100 to 400.
     */
    private float mDeltaY = 0;

    /**
     * Item indexes used alongside content positions. Content starts at FIRST_HOLDER_INDEX 0, the
     * title is -1, and the category, last-modified text and no-holder markers are below -1.
     * onCursorChanged maps -1 to the title and returns early for anything under -1. getCursorInfo
     * skips the in-item position lookup for those indexes.
     */
    public static final int CATEGORY_HOLDER_INDEX = -2;

    public static final int TITLE_HOLDER_INDEX = -1;

    public static final int LAST_MODIFIED_TIME_INDEX = -3;

    public static final int NO_HOLDER_INDEX = -4;

    public static final int FIRST_HOLDER_INDEX = 0;

    /**
     * Values accepted by setBackgroundPattern. The check there is a plain range test from
     * BACKGROUND_PATTERN_NONE (0) to BACKGROUND_PATTERN_CHECK_DENSITY_4 (14). Any integer in that
     * range is stored, including values between 5 and 10 that no constant names. Anything outside
     * it is ignored without error.
     */
    public static final int BACKGROUND_PATTERN_NONE = 0;
    public static final int BACKGROUND_PATTERN_LINE_SPACING_1 = 1;
    public static final int BACKGROUND_PATTERN_LINE_SPACING_2 = 2;
    public static final int BACKGROUND_PATTERN_LINE_SPACING_3 = 3;
    public static final int BACKGROUND_PATTERN_LINE_SPACING_4 = 4;
    public static final int BACKGROUND_PATTERN_CHECK_DENSITY_1 = 11;
    public static final int BACKGROUND_PATTERN_CHECK_DENSITY_2 = 12;
    public static final int BACKGROUND_PATTERN_CHECK_DENSITY_3 = 13;
    public static final int BACKGROUND_PATTERN_CHECK_DENSITY_4 = 14;

    /**
     * Item kinds received by onItemClicked. CATEGORY, TITLE, HOLDER and CURSOR each reach one
     * listener method. NONE and LAST_MODIFIED_TIME fall to the default branch, yet they still play
     * the click sound, because only CATEGORY and type-7 holders skip it.
     */
    private static final int ITEM_TYPE_NONE = 0;
    private static final int ITEM_TYPE_CATEGORY = 1;
    private static final int ITEM_TYPE_TITLE = 2;
    private static final int ITEM_TYPE_HOLDER = 3;
    private static final int ITEM_TYPE_CURSOR = 4;
    private static final int ITEM_TYPE_LAST_MODIFIED_TIME = 5;

    /**
     * Alert ids received by onShowAlertDialog, each mapped to one dialog request on
     * mSpenDialogActionListener. ALERT_NONE and any unknown id fall through without a request.
     */
    private static final int ALERT_NONE = 0;
    private static final int ALERT_REMOVE_RECORDING_VOICE = 1;
    private static final int ALERT_REMOVE_DELKEY_CONTENT = 2;
    private static final int ALERT_REMOVE_DELKEY_RECORDING_VOICE = 3;

    /**
     * Base wheel step, multiplied by display density into mScrollFactor. The product is recomputed
     * on configuration change. For example, a density of 2.75 gives 27.5, so a wheel event with
     * AXIS_VSCROLL 1.0 sends a delta of 27.5 to Native_onMouseWheel.
     */
    private static final float SCROLL_FACTOR = 10.0f;
    private float mScrollFactor;

    /**
     * Position of the last secondary-button press seen in desktop mode, recorded in
     * dispatchTouchEvent. onCreateContextMenu passes it to the writing manager when the writing
     * area has focus.
     */
    private PointF mDexPopupPos = new PointF();
    /**
     * Last icon type and value applied by onSetHoverIcon, used to skip repeated requests. The
     * value starts at -1 rather than 0, so the first onSetHoverIcon(0, 0) differs from the stored
     * pair and is actually applied.
     */
    private int mPrevHoverType = 0;
    private int mPrevHoverArg1 = -1;
    /**
     * Flag value passed to InputMethodManager.showSoftInput in onDirectPenInputClicked.
     */
    private static final int SHOW_HWR = 0x10;
    /**
     * Sticky shift state. A shift key-down sets it and a shift key-up clears it. While it is set,
     * META_SHIFT_ON is OR-ed into the meta state sent to Native_onKeyEvent, so keys pressed during
     * the hold carry shift even when their own event meta state lacks it.
     */
    private boolean mIsShiftKeyPressed = false;

    private WritingManager mWritingManager = null;
    private SpenScrollBar mScrollBar = null;
    private SpenWritingControl mSpenWritingControl = null;
    private SpenHoverPointerIconWrapper mHoverPointer = null;
    /**
     * Tool type of the most recent hover event, stored in onHoverEvent. onSetHoverIcon reads it to
     * choose between the mouse and stylus variants of an icon. Tool types other than mouse and
     * stylus get the stylus variant for most icon types.
     */
    private int mHoverToolType = 0;

    private FloatingVoiceView mFloatingVoiceView = null;
    /**
     * Voice content currently playing or recording, seeded from VoiceManager in init. The voice
     * listener updates it on progress events and sets it to null on stop, completion, cancel or
     * error. updateVoiceMenu hides the floating voice view whenever it is null.
     */
    private SpenContentVoice mContentVoice = null;

    private SpenComposerContextMenu mContextMenu = null;
    private ContextMenuHandler mContextMenuHandler = null;

    private SpenGifManager mGifManager = null;

    private SpenFloatingHolderManager mFloatingHolderManager = null;

    private int mBackgroundPattern;

    /**
     * True between onImageResize and onImageResizeFinish. While it is set, BACK in onKeyPreIme
     * hides the resize handle and consumes the key before any other BACK handling runs.
     */
    private boolean mIsResizeHandleShowing = false;

    /**
     * True between onFlingStart and onFlingFinish. While it is set, every touch event reapplies
     * DVFS value 2 and acquires it. onFlingFinish releases the acquisition and restores value 1.
     */
    private boolean mIsFling = false;
    private SpenDvfsManager mDvfsManager = null;
    /**
     * Set when an accessibility event includes the hover-enter type or the context is not yet
     * initialized. The next accessibility-focused event consumes the flag and adds no document
     * text to the event.
     */
    private boolean mSkipAccessibilityByHover = false;

    /**
     * Cached copies of flags also pushed to the writing manager. The getters return these copies,
     * so they stay correct even after close() has dropped the manager.
     */
    private boolean mIsRichCanvasEnabled = false;
    private boolean mIsShapeRecognitionEnabled = false;

    /**
     * Every constructor funnels into init. init creates the native canvas and throws an unchecked
     * SpenError if Native_init returns 0 or Native_construct fails, so a constructed instance
     * always starts with a live handle.
     */
    public SpenComposerView(Context context) {
        super(context);
        init(context);
    }

    public SpenComposerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SpenComposerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(21)
    public SpenComposerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Sets the context's window focus, gives the writing manager the parent as its layout, and
     * adds the scroll bar and floating voice view to the parent. A view is added only when it has
     * no parent yet, so a detach and reattach into the same parent does not add it twice. Nothing
     * is added when the parent is null.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG, "onAttachedToWindow :" + nativeCanvas);
        if (mSpenContext != null) {
            mSpenContext.setWindowFocus(hasWindowFocus());
        }

        if (mWritingManager != null) {
            mWritingManager.setCanvasLayout((ViewGroup)getParent());
        }

        if (mScrollBar != null && mScrollBar.getParent() == null) {
            ViewGroup parentLayout = (ViewGroup) getParent();
            if (parentLayout != null) {
                parentLayout.addView(mScrollBar);
            }
        }

        if (mFloatingVoiceView != null && mFloatingVoiceView.getParent() == null) {
            ViewGroup parentLayout = (ViewGroup) getParent();
            if (parentLayout != null) {
                parentLayout.addView(mFloatingVoiceView);
            }
        }
    }

    /**
     * Releases the draw loop only after close() has zeroed nativeCanvas. For a live canvas the
     * loop survives detachment, so reattaching keeps drawing through the same loop.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(TAG, "onDetachedFromWindow :" + nativeCanvas);
        if (this.mSpenDrawLoop != null && nativeCanvas == 0) {
            mSpenDrawLoop.onViewDetachedFromWindow();
            mSpenDrawLoop = null;
        }
    }

    /**
     * Draws nothing until a native canvas exists. The draw loop paints first, then updateVoiceMenu
     * adjusts the floating voice view, then the base View draws. At debug level 2 the document's
     * thumbnail count is painted on top in red 30px text at (40, 40).
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (nativeCanvas != 0) {
            if (mSpenDrawLoop != null) {
                mSpenDrawLoop.onDraw(canvas);
            }

            updateVoiceMenu();

            super.onDraw(canvas);

            if (mSpenContext != null && SpenContext.getDebugLevel() == 2 && mDocument != null) {
                int size = mDocument.getThumbnailCount();
                String debugString = String.valueOf(size);
                Paint paint = new Paint();
                paint.setColor(Color.RED);
                paint.setTextSize(30.0f);
                canvas.drawText(debugString, 40, 40, paint);
            }
        }
    }

    /**
     * Context menu creation goes to the writing manager's action listener when the writing area is
     * focused, with the last desktop right-click position set first. Otherwise it goes to the
     * app's SpenContextMenuListener, if one is registered.
     */
    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);
        if (mWritingManager != null && mWritingManager.isFocused()) {
            mWritingManager.setContextMenuPos(mDexPopupPos);
            SpenWritingControlListener listener = mWritingManager.getActionListener();
            if (listener != null) {
                listener.onCreateContextMenu(menu);
            }
        } else {
            if (mSpenContextMenuListener != null)
                mSpenContextMenuListener.onCreateContextMenu(menu);
        }
    }

    /**
     * Pushes the new size to the context, the scroll bar and the writing manager. If the context
     * menu is showing, it also moves the menu to the native selection rect shifted by mDeltaY. A
     * layout with zero width or height is ignored completely, so the previous size stays in force.
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Log.d(TAG, "onLayout() - changed : " + changed + "(" + left + ", " + top + ", " + right + ", " + bottom + ")");
        super.onLayout(changed, left, top, right, bottom);

        if (nativeCanvas != 0) {
            int newWidth = right - left;
            int newHeight = bottom - top;
            if (newWidth != 0 && newHeight != 0) {
                mScreenWidth = newWidth;
                mScreenHeight = newHeight;
                if (mSpenContext != null) {
                    mSpenContext.setScreenSize(mScreenWidth, mScreenHeight);
                }

                if (mScrollBar != null) {
                    mScrollBar.setScreenInfo(mScreenWidth, mScreenHeight, 0, 0);
                }

                if (mWritingManager != null) {
                    mWritingManager.setScreenSize(mScreenWidth, mScreenHeight);
                }

                if (mContextMenu != null && mContextMenu.isShowing() && nativeCanvas != 0) {
                    RectF selectedRect = Native_getContextMenuRect(nativeCanvas);
                    selectedRect.offset(0, mDeltaY);
                    mContextMenu.setContentRect(selectedRect);
                }
            }
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        Log.d(TAG, "onFocusChanged gain:" + gainFocus + " direction:" + direction + " rect:" + previouslyFocusedRect);
        // The second flag is true only when focus arrives by FOCUS_DOWN with a non-empty previous
        // rect. For example, FOCUS_DOWN with a previous rect of (0,0,100,50) gives true; FOCUS_UP,
        // or a null or empty rect, gives false. The native call precedes super so the canvas
        // updates before View focus bookkeeping.
        if (nativeCanvas != 0) {
            Native_onViewFocusChanged(nativeCanvas, gainFocus,
                    direction == View.FOCUS_DOWN && previouslyFocusedRect != null
                            && !previouslyFocusedRect.isEmpty());
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Mirrors window focus into the context. The writing manager's pen sound stays registered
        // only while the window has focus and the focused item is of type 3. Any other focused
        // type, or none, unregisters it whatever the window focus is.
        if (nativeCanvas != 0) {
            mSpenContext.setWindowFocus(hasWindowFocus);
            if (mWritingManager != null) {
                SpenContentBase focusContent = getFocusItem();
                if (focusContent != null && focusContent.getType() == 3) {
                    if (hasWindowFocus) {
                        Log.d(TAG, "onWindowFocusChanged() - hasWindowFocus : true");
                        mWritingManager.registerPensoundSolution();
                    } else {
                        Log.d(TAG, "onWindowFocusChanged() - hasWindowFocus : false");
                        mWritingManager.unregisterPensoundSolution();
                    }
                } else {
                    mWritingManager.unregisterPensoundSolution();
                }
            }
        }
    }

    /**
     * With a live canvas, the floating voice view gets the event first and may consume it whole.
     * Otherwise the GIF manager sees the event, the writing manager gets a pre-touch call for
     * type-3 focus, then the gesture detector runs, then the native canvas, then the writing
     * manager's post-touch call. The edge effect and base View handling follow. The return value
     * is the native result, not the base View's.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d(TAG, "PenLatency::onTouchEvent action:" + MotionEvent.actionToString(event.getAction()));
        boolean result = false;
        long beginTime = SystemClock.uptimeMillis();
        if (nativeCanvas == 0) {
            result = super.onTouchEvent(event);
        }
        else {
            if (mFloatingVoiceView != null && mFloatingVoiceView.onTouch(event)) {
                result = true;
            } else {
                if (mGifManager != null) {
                    mGifManager.onTouch(event);
                }
                SpenContentBase focusContent = getFocusItem();
                if (focusContent != null && focusContent.getType() == 3) {
                    mWritingManager.onPreTouchEvent(event);
                }

                mGestureDetector.onTouchEvent(event);

                result = Native_onTouch(nativeCanvas, event, event.getToolType(0));

                if (focusContent != null && focusContent.getType() == 3) {
                    mWritingManager.onTouchEvent(event);
                }

                if (mWritingManager.isUseEdgeEffect()) {
                    mScrollBar.onTouch(event);
                }

                // Base View touch handling, which covers clicks and context-menu long-press, is
                // skipped while the writing text box has focus, so those events stay with the
                // writing manager.
                if(mWritingManager.isWritingTextBoxFocused() == false) {
                    super.onTouchEvent(event);
                }

                // DVFS value 2 is reapplied on every touch while a fling is running; onFlingFinish
                // later releases it and sets value 1.
                if(mIsFling && mDvfsManager != null) {
                    mDvfsManager.setDvfsValue(2);
                    mDvfsManager.acquire(2);
                }
                Log.d(TAG, "PenLatency::onTouchEvent time:" + (SystemClock.uptimeMillis() - beginTime));
            }
        }
        return result;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (nativeCanvas != 0) {
            if (event.getAction() == MotionEvent.ACTION_SCROLL) {
                float delta = event.getAxisValue(MotionEvent.AXIS_VSCROLL) * mScrollFactor;
                Native_onMouseWheel(nativeCanvas, event.getX(), event.getY(), delta);
            }
        }
        return super.onGenericMotionEvent(event);
    }

    /**
     * Hover enter clears accessibility focus everywhere when TalkBack is on. The tool type is
     * recorded before the native call, so the icon reset on enter or exit below picks the mouse or
     * stylus variant for this pointer. The scroll bar also sees every hover event.
     */
    @Override
    public boolean onHoverEvent(MotionEvent event) {
        boolean result = false;
        if (this.nativeCanvas == 0) {
            result = super.onHoverEvent(event);
        }
        else {
            if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                ClearAllAccessiblityFocus();
            }
            mHoverToolType = event.getToolType(0);

            Native_onHover(this.nativeCanvas, event, event.getToolType(0));

            if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER || event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                onSetHoverIcon(0, 0);
            }

            mScrollBar.onHover(event);
            result = super.onHoverEvent(event);
        }

        return result;
    }

    /**
     * Key-down routing in priority order: the input manager's pre-key hook, the native canvas, the
     * input manager in edit mode, and finally the base View. Example: with shift held, an 'A'
     * key-down reaches native with META_SHIFT_ON set even if the event's own meta state lacks it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if(mInputManager != null && mInputManager.onPreKeyDown(keyCode, event)) {
            result = true;
        } else if (nativeCanvas == 0) {
            result = super.onKeyDown(keyCode, event);
        } else {
            int metaState = event.getMetaState();
            if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
                mIsShiftKeyPressed = true;
            }
            if (mIsShiftKeyPressed) {
                metaState |= KeyEvent.META_SHIFT_ON;
            }

            if (!Native_onKeyEvent(nativeCanvas, event.getAction(), keyCode, event.getDownTime(),
                    event.getEventTime(), event.getRepeatCount(), metaState, event.getFlags())) {
                if (mSpenContext != null && mSpenContext.getMode() == MODE_EDIT && mInputManager != null
                        && mInputManager.onKeyDown(keyCode, event)) {
                    result = true;
                } else {
                    result = super.onKeyDown(keyCode, event);
                }
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * The input manager's pre-key-up hook always runs, but its result is ignored. In edit mode, a
     * shift release is sent to native with META_SHIFT_ON still set for that one event, and the
     * sticky flag is cleared. Native gets the first chance to consume, then the input manager,
     * then the base View.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mInputManager != null) {
            mInputManager.onPreKeyUp(keyCode, event);
        }
        if (nativeCanvas == 0) {
            return super.onKeyUp(keyCode, event);
        }

        // Outside edit mode key-up goes straight to View handling; a shift release there only
        // clears the shift flag set in onKeyDown.
        if (mSpenContext != null && mSpenContext.getMode() == MODE_EDIT) {
            int metaState = event.getMetaState();
            if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
                metaState |= KeyEvent.META_SHIFT_ON;
                mIsShiftKeyPressed = false;
            }
            if (mIsShiftKeyPressed) {
                metaState |= KeyEvent.META_SHIFT_ON;
            }

            if (Native_onKeyEvent(nativeCanvas, event.getAction(), keyCode, event.getDownTime(),
                    event.getEventTime(), event.getRepeatCount(), metaState, event.getFlags())) {
                return true;
            } else if (mInputManager != null && mInputManager.onKeyUp(keyCode, event)) {
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
            mIsShiftKeyPressed = false;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * BACK closes one transient UI element per press, in this order: the image resize handle, an
     * active selection together with its action mode, the writing control, the writing settings.
     * Each consumes the key. Without a document the method returns false without calling the base
     * class.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (mDocument == null) {
            return false;
        }
        boolean res = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mIsResizeHandleShowing) {
                setResizeHandleVisible(false);
                return true;
            } else if (mContextMenu != null && mDocument.isSelected()) {
                stopActionMode();
                return true;
            } else if (mWritingManager != null) {
                if (mWritingManager.isControlShown()) {
                    mWritingManager.closeControl();
                    return true;
                } else if (mWritingManager.closeSetting()) {
                    return true;
                }
            }
        }
        res =  super.onKeyPreIme(keyCode, event);
        return res;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection inputConnection = null;
        if (isEnabled() && mInputManager != null && getMode() == MODE_EDIT) {
            InputConnection ic = mInputManager.onCreateInputConnection(outAttrs, !isCategoryFocused());
            if (!mInputManager.isTitleFocused()) {
                EditorInfoCompat.setContentMimeTypes(outAttrs, new String[] { "image/*", "image/gif" });
            }
            InputConnectionCompat.OnCommitContentListener callback = new InputConnectionCompat.OnCommitContentListener() {
                @Override
                public boolean onCommitContent(InputContentInfoCompat inputContentInfo, int flags, Bundle opts) {
                    Log.d(TAG, "onCommitContent() flags = " + flags);
                    boolean res = false;
                    // Content from the keyboard is accepted only with a read-URI grant. The
                    // listener then gets the content info and true is returned. Without the grant
                    // the listener is told with null and false is returned.
                    if ((flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
                        if (mSpenActionListener != null) {
                            mSpenActionListener.onCommitContent(inputContentInfo);
                        }
                        res = true;
                    } else {
                        if (mSpenActionListener != null) {
                            mSpenActionListener.onCommitContent(null);
                        }
                    }
                    return res;
                }
            };

            InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            boolean isS_Pen = false;
            try {
                Method isS_PenMethod = InputMethodManager.class.getMethod("isCurrentInputMethodAsSamsungKeyboard");
                Object obj = isS_PenMethod.invoke(inputManager);
                isS_Pen = (Boolean) obj;
            } catch (Exception e) {
                Log.e(TAG, "isCurrentInputMethodAsSamsungKeyboard method not found", e);
            }

            if (nativeCanvas != 0) {
                Native_setDirectPenInputEnabled(nativeCanvas, isS_Pen);
            }

            inputConnection = InputConnectionCompat.createWrapper(ic, outAttrs, callback);
        } else {
            inputConnection = super.onCreateInputConnection(outAttrs);
        }
        return inputConnection;
    }

    /**
     * Delegates to the lifecycle callback so the same code runs here and when the Activity's
     * component callbacks fire. After close() the callback is null and the change is ignored.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if(mLifecycleCallback != null) {
            mLifecycleCallback.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(event);
        if (getMode() == SpenComposerView.MODE_EDIT && mInputManager != null && mInputManager.getContent() != null) {
            event.getText().add(mInputManager.getEditable());
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        event.setItemCount(10);
        super.onInitializeAccessibilityEvent(event);

        if (((event.getEventType() & AccessibilityEvent.TYPE_VIEW_HOVER_ENTER) > 0)
                || (mSpenContext != null && !mSpenContext.isInitialized())) {
            mSkipAccessibilityByHover = true;
        }

        if ((event.getEventType() & AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) > 0) {
            if (mSkipAccessibilityByHover) {
                mSkipAccessibilityByHover = false;
            } else if (mDocument != null) {
                List<CharSequence> texts = event.getText();
                String allText = "";

                // Without a document nothing is added to the event text.
                if (mDocument.getTitle().getText() != null) {
                    allText = allText + mDocument.getTitle().getText() + "\n";
                }

                String text = null;
                int cnt = mDocument.getContentCount();
                for (int i = 0; i < cnt; i++) {
                    SpenContentBase content = mDocument.getContent(i);
                    if (content.getType() == 2) {
                        text = getResources().getString(R.string.composer_image);
                    } else if (content.getType() == 3) {
                        text = getResources().getString(R.string.handwriting);
                    } else if (content.getType() == 4) {
                        text = getResources().getString(R.string.composer_title_drawing);
                    } else if (content.getType() == 6) {
                        text = getResources().getString(R.string.voice_assistant_map);
                    } else if (content.getType() == 5) {
                        SpenContentWeb contentWeb = (SpenContentWeb) content;
                        text = contentWeb.getUri();
                    } else {
                        text = content.getText();
                    }
                    // Contents with null text, such as a text item with no text, add no line at
                    // all rather than an empty line.
                    if (text != null) {
                        allText = allText + text + "\n";
                    }
                }
                texts.add(allText);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
            if (SpenContext.isDesktopMode()) {
                mDexPopupPos.x = ev.getX();
                mDexPopupPos.y = ev.getY();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setContextMenuListener(SpenContextMenuListener listener) {
        mSpenContextMenuListener = listener;
    }

    public void setScrollListener(SpenScrollListener listener) {
        mSpenScrollListener = listener;
    }

    public void setLoggingListener(SpenAnalyticsListener listener) {
        SpenAnalyticsUtil.getInstance().setListener(listener);
    }

    public void setItemClickListener(SpenItemClickListener listener) {
        mSpenItemClickListener = listener;
    }

    public void setItemLongPressListener(SpenItemLongPressListener listener) {
        mSpenItemLongPressListener = listener;
    }

    public void setSoftInputListener(SpenSoftInputListener listener) {
        mSpenSoftInputListener = listener;
    }

    public void setCursorChangedListener(SpenCursorChangedListener listener) {
        mSpenCursorChangedListener = listener;
    }

    /**
     * The listener is also handed to the writing manager, so writing actions report to the same
     * object as text and mode changes.
     */
    public void setActionListner(SpenActionListener listener) {
        mSpenActionListener = listener;
        mWritingManager.setComposerActionListener(mSpenActionListener);
    }

    public void setImageResizeListener(SpenImageResizeListener listener) {
        mSpenImageResizeListener = listener;
    }

    public void setDialogActionListener(SpenDialogActionListener listener) {
        mSpenDialogActionListener = listener;
    }

    public void setEdgeEffectListener(SpenScrollBarEdgeEffectListener listener) {
        if (mScrollBar != null) {
            mScrollBar.setEdgeEffectListener(listener);
        }
    }

    /**
     * Captures the writing manager state and the native center position: the center item index
     * plus two vertical ratios. restoreState feeds the same three values back through
     * Native_setCenterHolder. A null state is ignored on restore.
     */
    public SpenComposerState saveState() {
        SpenComposerState state = new SpenComposerState();
        if (mWritingManager != null) {
            state.mWritingState = mWritingManager.saveState();
        }
        state.mCenterIndex = Native_getCenterIndex(nativeCanvas);
        state.mCenterVerticalRatio = Native_getCenterVerticalRatio(nativeCanvas);
        state.mCenterVerticalUnderLineRatio = Native_getCenterVerticalUnderLineRatio(nativeCanvas);
        return state;
    }

    public void restoreState(SpenComposerState state) {
        if (state == null) {
            return;
        }

        if (mWritingManager != null) {
            mWritingManager.restoreState(state.mWritingState);
        }
        Native_setCenterHolder(nativeCanvas, state.mCenterIndex, state.mCenterVerticalRatio,
                state.mCenterVerticalUnderLineRatio);
    }

    public void setSpenOnlyMode(boolean isSpenOnly) {
        if (mWritingManager != null) {
            mWritingManager.setSpenOnlyMode(isSpenOnly);
        }
    }

    public boolean isSpenOnlyMode() {
        return (mWritingManager != null && mWritingManager.isSpenOnlyMode());
    }

    /**
     * Teardown runs in order: drop the document, close the DVFS, resource, menu, input, voice,
     * GIF, floating holder, scroll bar and writing helpers, then finalize the native canvas, close
     * the draw loop and context, and unregister the Activity callbacks. Child views placed in the
     * parent are removed from it. isAttachedToWindow, used below, is an API 19 method.
     */
    @TargetApi(19)
    public void close() {
        Log.d(TAG, "close start");
        mDocument = null;
        if (mDvfsManager != null) {
            mDvfsManager.release();
            mDvfsManager.close();
            mDvfsManager = null;
        }
        SpenResources.clearResources();

        if (mContextMenuHandler != null) {
            mContextMenuHandler.close();
            mContextMenuHandler = null;
        }

        if (mContextMenu != null) {
            mContextMenu.close();
            mContextMenu = null;
        }

        if (mInputManager != null) {
            mInputManager.close();
            mInputManager = null;
        }

        if (mFloatingVoiceView != null) {
            mFloatingVoiceView.setListener(null);
            if (mFloatingVoiceView.getParent() != null) {
                ViewGroup parentLayout = (ViewGroup) getParent();
                if (parentLayout != null) {
                    parentLayout.removeView(mFloatingVoiceView);
                }
            }
            mFloatingVoiceView = null;
        }

        if (mGifManager != null) {
            mGifManager.close();
            mGifManager = null;
        }

        if (mFloatingHolderManager != null) {
            mFloatingHolderManager.close();
            mFloatingHolderManager = null;
        }

        if (mScrollBar != null) {
            if (mScrollBar.getParent() != null) {
                ViewGroup parentLayout = (ViewGroup) getParent();
                if (parentLayout != null) {
                    parentLayout.removeView(mScrollBar);
                }
            }
            mScrollBar.close();
            mScrollBar.setEdgeEffectListener(null);
            mScrollBar = null;
        }

        if (mSpenWritingControl != null) {
            mSpenWritingControl.close();
            mSpenWritingControl = null;
        }

        if (mWritingManager != null) {
            mWritingManager.close();
            mWritingManager = null;
        }

        // After this nativeCanvas is 0, so the guarded public methods become no-ops or return
        // defaults. onDetachedFromWindow also uses the zero value to know that it may release the
        // draw loop.
        if (this.nativeCanvas != 0) {
            Native_finalize(nativeCanvas);
            nativeCanvas = 0;
        }

        // The closed draw loop is kept while still attached, so that onDetachedFromWindow can
        // still call onViewDetachedFromWindow on it later.
        if(mSpenDrawLoop != null) {
            mSpenDrawLoop.close();
            if(!isAttachedToWindow()) {
                mSpenDrawLoop = null;
            }
        }

        if (mSpenContext != null) {
            mSpenContext.close();
            mSpenContext = null;
        }

        if (mActivity != null) {
            mActivity.unregisterComponentCallbacks(mLifecycleCallback);
            mActivity.getApplication().unregisterActivityLifecycleCallbacks(mLifecycleCallback);
            mActivity = null;
        }
        mGestureDetector = null;
        // Removes the voice observer registered for this composer in init. The voice listener
        // callbacks that dereference mActivity therefore stop arriving once the Activity reference
        // is cleared just above.
        VoiceManager.removeStateListener(VoiceManager.ObserverType.SDK_Composer);
        mLifecycleCallback = null;
        SpenAnalyticsUtil.getInstance().setListener(null);
        Log.d(TAG, "close end");
    }

    /**
     * Only the context stores the mode. onModeChanged, which resets input permission and restarts
     * the IME, runs as a separate handler.
     */
    public void setMode(int mode) {
        if (mSpenContext != null) {
            mSpenContext.setMode(mode);
        }
    }

    public int getMode() {
        return (mSpenContext != null ? mSpenContext.getMode() : 0);
    }

    /**
     * Returns true only when native accepts the name. A null name or a zero handle returns false
     * without calling native.
     */
    public boolean setCategoryName(String text) {
        if (text != null && this.nativeCanvas != 0 && Native_setCategoryName(nativeCanvas, text)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unlike the category and hint setters, this passes the text to native without a null check;
     * false is returned only for a zero handle or a native refusal.
     */
    public boolean setLastModifiedTime(String text) {
        if (nativeCanvas != 0 && Native_setLastModifiedTime(nativeCanvas, text)) {
            return true;
        }else {
            return false;
        }
    }

    public boolean setContentHintText(String hintText) {
        if (hintText != null && nativeCanvas != 0 && Native_setContentHintTextString(nativeCanvas, hintText)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Returns false for a zero handle, and also for the document already set, without calling
     * native. For a new document the input manager switches first, the context menu and its
     * handler are rebuilt, and the native result is returned. createContextMenu builds a menu only
     * for a non-null document.
     */
    public boolean setDocument(SpenSDoc doc) {
        Log.d(TAG, "setDocument : " + doc);
        boolean res = false;
        if (nativeCanvas != 0) {
            if (doc == mDocument) {
                Log.d(TAG, "same document");
            } else {
                if (doc == null && !mDocument.isClosed()) {
                    Log.d(TAG, "prev document is not closed.");
                }

                mDocument = doc;
                if (mInputManager != null) {
                    mInputManager.setDocument(doc);
                }
                createContextMenu();
                res = Native_setDocument(nativeCanvas, doc);
            }
        }
        return res;
    }

    public void setSettingContainer(ViewGroup settingContainer) {
        if (mWritingManager != null) {
            mWritingManager.setSettingContainer(settingContainer);
        }
    }

    /**
     * Hides the floating context menu and tells the canvas that an action mode menu was created.
     * This is the same native notification the input manager's onContextMenuShow sends.
     */
    public void startActionMode() {
        Log.d(TAG, "startActionMode");
        if (mDocument != null) {
            if (mContextMenu != null) {
                mContextMenu.hideContextMenu(false);
            }
            if (nativeCanvas != 0) {
                Native_onContextMenuCreated(nativeCanvas);
            }
        }
    }

    /**
     * Skipped for a null or closed document. In view mode the cursor and selection are cleared and
     * the view redrawn. In other modes the selection collapses to a cursor at its end; for
     * example, a selection from (index 2, pos 5) to (index 3, pos 1) leaves the cursor at (3, 1).
     * A showing context menu is then hidden.
     */
    public void stopActionMode() {
        Log.d(TAG, "stopActionMode");
        if (mDocument != null && !mDocument.isClosed()) {
            if (mDocument.isSelected()) {
                if (mSpenContext.getMode() == MODE_VIEW) {
                    mDocument.clearCursorPosition();
                    mDocument.clearSelection();
                    invalidate();
                } else {
                    SpenSDoc.CursorInfo cursorInfo = mDocument.getSelectedRegionEnd();
                    mDocument.setCursorPosition(cursorInfo);
                }
            }

            if (mContextMenu != null && mContextMenu.isShowing()) {
                mContextMenu.hideContextMenu(true);
            }
        }
    }

    /**
     * Created lazily on first call around the current writing manager, then reused until close()
     * sets it to null.
     */
    public SpenWritingControl getWritingControl() {
        if (mSpenWritingControl == null) {
            mSpenWritingControl = new SpenWritingControl(mWritingManager);
        }
        return mSpenWritingControl;
    }

    /**
     * Focusing content of type 3 initializes the recognition worker with the host Activity before
     * the native focus change. Null content is passed through unchanged.
     */
    public void setFocus(SpenContentBase focusContent) {
        if (nativeCanvas != 0) {
            if (focusContent != null && focusContent.getType() == 3) {
                SPenRecognitionWorker.initializeSelf(mActivity);
            }
            Native_setFocus(nativeCanvas, focusContent);
        }
    }

    @Override
    public void clearFocus() {
        if (nativeCanvas != 0) {
            Native_clearFocus(nativeCanvas);
        }
    }

    public void requestReadyForSave(boolean stopRecording) {
        if (nativeCanvas != 0) {
            Native_requestReadyForSave(nativeCanvas, stopRecording);
        }
    }

    /**
     * Null for a zero handle; otherwise the native focused item, which may itself be null.
     */
    public SpenContentBase getFocusItem() {
        return (nativeCanvas == 0 ? null : Native_getFocusItem(nativeCanvas));
    }

    public void scrollToCursor() {
        if (nativeCanvas != 0) {
            Native_scrollToCursor(nativeCanvas);
        }
    }

    public boolean setPan(float y) {
        return (nativeCanvas == 0 ? false : Native_setPan(nativeCanvas, y));
    }

    public float getPan() {
        return (nativeCanvas == 0 ? 0.0f : Native_getPan(nativeCanvas));
    }

    public void setHighlightText(String text) {
        if (mSpenContext != null) {
            mSpenContext.setHighlightText(text);
        }
    }

    public void setResizeHandleVisible(boolean isVisible) {
        if (nativeCanvas != 0) {
            Native_setResizeHandleVisible(nativeCanvas, isVisible);
        }
    }

    public boolean isResizeHandleVisible() {
        return (nativeCanvas == 0 ? false : Native_isResizeHandleVisible(nativeCanvas));
    }

    /**
     * Falls back to ratio 1.0 without a native canvas; otherwise native computes the ratio from
     * the bitmap size.
     */
    public float getDefaultImageRatioInScreen(int bitmapWidth, int bitmapHeight) {
        return (nativeCanvas != 0 ? Native_getDefaultImageRatioInScreen(nativeCanvas,
                bitmapWidth, bitmapHeight) : 1.0f);
    }

    public void setRichCanvasEnabled(boolean isRichCanvas) {
        if (mWritingManager != null) {
            mWritingManager.setRichCanvasEnabled(isRichCanvas);
        }
        mIsRichCanvasEnabled = isRichCanvas;
    }

    public boolean isRichCanvasEnabled() {
        return mIsRichCanvasEnabled;
    }

    public void setShapeRecognitionEnabled(boolean enabled) {
        if (mWritingManager != null) {
            mWritingManager.setShapeRecognitionEnabled(enabled);
        }
        mIsShapeRecognitionEnabled = enabled;
    }

    public boolean isShapeRecognitionEnabled() {
        return mIsShapeRecognitionEnabled;
    }

    public void setSearchData(ArrayList<SpenSDoc.SearchData> allTextList) {
        if (nativeCanvas != 0) {
            Native_setSearchData(nativeCanvas, allTextList);
        }
    }

    /**
     * Out-of-range values are dropped silently. In range, the pattern goes to the context and the
     * cached value returned by getBackgroundPattern, which remains stored even if the context is
     * null.
     */
    public void setBackgroundPattern(int pattern) {
        if (!(pattern >= BACKGROUND_PATTERN_NONE && pattern <= BACKGROUND_PATTERN_CHECK_DENSITY_4)) {
            return;
        }
        if (mSpenContext != null) {
            mSpenContext.setBackgroundPattern(pattern);
        }
        mBackgroundPattern = pattern;
    }

    public int getBackgroundPattern() {
        return mBackgroundPattern;
    }

    public void setActionLinkEnabled(boolean enabled) {
        if (mWritingManager != null) {
            mWritingManager.setActionLinkEnabled(enabled);
        }
    }

    public boolean isActionLinkEnabled() {
        if (mWritingManager != null) {
            return mWritingManager.isActionLinkEnabled();
        }
        return false;
    }

    public void setEasyWritingPadEnabled(boolean enabled) {
        if (mWritingManager != null) {
            mWritingManager.setEasyWritingPadEnabled(enabled);
        }
    }

    public boolean isEasyWritingPadEnabled() {
        if (mWritingManager != null) {
            return mWritingManager.isEasyWritingPadEnabled();
        }
        return false;
    }

    public void setAGifEnabled(boolean enabled) {
        if (mSpenContext != null) {
            mSpenContext.setAGifEnabled(enabled);
        }
    }

    public boolean isAGifEnabled() {
        if (mSpenContext != null) {
            return mSpenContext.isAGifEnabled();
        }
        return false;
    }

    public void setPdfDetailViewEnabled(boolean enabled) {
        if (mSpenContext != null) {
            mSpenContext.setPdfViewingEnabled(enabled);
        }
    }

    public boolean isPdfDetailViewEnabled() {
        if (mSpenContext != null) {
            return mSpenContext.isPdfViewingEnabled();
        }
        return false;
    }

    public boolean isCategoryFocused() {
        return (nativeCanvas != 0 ? Native_isCategoryFocused(nativeCanvas) : false);
    }

    private void init(Context context) {
        // Native_init must return a non-zero handle; zero raises unchecked error 8 and skips
        // everything else, leaving the view without helpers.
        this.nativeCanvas = Native_init();
        if (this.nativeCanvas == 0) {
            SpenError.ThrowUncheckedException(8, "failed native_init");
        } else {
            Resources resources = getResources();
            // mScrollFactor must exist before any wheel event. For example, a density of 3.0 gives
            // 30.0 per wheel unit.
            mScrollFactor = SCROLL_FACTOR * resources.getDisplayMetrics().density;

            mActivity = getActivity();
            mSpenContext = new SpenContext(this, mActivity);
            try {
                CscFeatureWrapper cscFeatureWrapper = CscFeatureWrapper.create(context);
                // Double-tap selection is on unless the platform feature flag disables it. Desktop
                // mode forces it on either way. If the feature wrapper throws, it is turned off.
                boolean isDoubleTapEnable = (!cscFeatureWrapper.getBoolean("CscFeature_Framework_DisableDoubleTapTextSelection", false)) || (SpenContext.isDesktopMode());
                mSpenContext.setDoubleTapSelectionEnabled(isDoubleTapEnable);
            } catch (PlatformException e) {
                mSpenContext.setDoubleTapSelectionEnabled(false);
                e.printStackTrace();
            }
            // The draw loop and resources are set up before Native_construct because the draw
            // loop, this view and the context are all passed into it. A false return throws the
            // current SpenError.
            mSpenDrawLoop = new SpenDrawLoop(0, this);

            SpenResources.setResources(resources);
            if (!Native_construct(this.nativeCanvas, this, this.mSpenContext, this.mSpenDrawLoop)) {
                SpenError.ThrowUncheckedException(SpenError.getError());
            }
            SpenHwuiHandler.isHWUISupported();
            // Gesture callbacks feed the native canvas. Taps, long presses and double taps reach
            // it only while the view is clickable; flings and scrolls need only a live handle.
            // Every single tap in recycle bin mode also asks the dialog listener for its
            // not-supported dialog.
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    if (nativeCanvas != 0 && isClickable()) {
                        Native_onSingleTapUp(nativeCanvas, e, e.getToolType(0));
                    }

                    if (mSpenDialogActionListener != null) {
                        if (getMode() == MODE_RECYCLEBIN) {
                            Log.d(TAG, "onRequestShowDeviceNotSupportedDialog()");
                            mSpenDialogActionListener.onRequestShowDeviceNotSupportedDialog();
                        }
                    }
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    if (nativeCanvas != 0 && isClickable()) {
                        // A long press is withheld from native when the writing manager asks to
                        // skip it, so the two never both act on one press.
                        if (!mWritingManager.isSkippedLongpress()){
                            Native_onLongPress(nativeCanvas, e, e.getToolType(0));

                        }
                    }
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    if (nativeCanvas != 0) {
                        Native_onFling(nativeCanvas, e1, e1.getToolType(0), e2, e2.getToolType(0), velocityX, velocityY);
                    }
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (nativeCanvas != 0 && isClickable()) {
                        Native_onDoubleTap(nativeCanvas, e, e.getToolType(0));
                    }
                    return true;
                }

                // Scroll returns true only when native received the distances, so the detector
                // reports the gesture as consumed only for a live canvas.
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    boolean consume = false;
                    if (nativeCanvas != 0) {
                        Native_onScroll(nativeCanvas, e1, e1.getToolType(0),
                                e2, e2.getToolType(0), distanceX, distanceY);
                        consume = true;
                    }

                    return consume;
                }
            });

            // Lifecycle callbacks can only be registered when an Activity was found in the context
            // chain. Without one, start, stop, resume and trim events never reach the native
            // canvas.
            if (mActivity != null) {
                mActivity.registerComponentCallbacks(mLifecycleCallback);
                mActivity.getApplication().registerActivityLifecycleCallbacks(mLifecycleCallback);
            }

            mInputManager = new SpenInputManager(this);
            // Composing and committed text both notify native through Native_onComposingText and
            // fire onTextChanged. Removing content closes every floating image button. Context
            // menu actions are answered by the app listener, false if none.
            mInputManager.setActionListener(new SpenInputManager.TextBoxActionListener() {
                @Override
                public void onComposingText() {
                    if (nativeCanvas != 0) {
                        Native_onComposingText(nativeCanvas);
                    }
                    if (mSpenActionListener != null) {
                        mSpenActionListener.onTextChanged();
                    }
                }

                @Override
                public void onCommitText() {
                    if (nativeCanvas != 0) {
                        Native_onComposingText(nativeCanvas);
                    }
                    if (mSpenActionListener != null) {
                        mSpenActionListener.onTextChanged();
                    }
                }

                @Override
                public void onContentRemoved() {
                    removeFloatingImageButton(null, null);
                }

                @Override
                public boolean onPerformContextMenuAction(int id) {
                    return (mSpenActionListener != null ? mSpenActionListener.onPerformContextMenuAction(id)
                            : false);
                }

                @Override
                public void onContextMenuShow() {
                    if (nativeCanvas != 0) {
                        Native_onContextMenuCreated(nativeCanvas);
                    }
                }
            });

            // The hover pointer wraps the scroll bar, and the writing manager takes the DVFS
            // manager. These helpers must exist before the first event, because touch and hover
            // handling dereference them without null checks.
            mScrollBar = new SpenScrollBar(context);
            mHoverPointer = new SpenHoverPointerIconWrapper(context, mScrollBar);
            mDvfsManager = new SpenDvfsManager(context);
            mWritingManager = new WritingManager(mSpenContext.getWriting(), context,
                    SpenComposerView.this);
            mWritingManager.setDvfsManager(mDvfsManager);

            mFloatingVoiceView = new FloatingVoiceView(context);
            mFloatingVoiceView.setListener(new SpenFloatingVoiceViewListener() {
                @Override
                public void showRemoveRecordingDialog() {
                    if (mSpenDialogActionListener != null) {
                        mSpenDialogActionListener.onRequestShowRemoveRecordingVoiceDialog();
                    }
                }
            });
            // The current voice content is read once here; later changes arrive through
            // mVoiceListener.
            mContentVoice = VoiceManager.getContentVoice();
            VoiceManager.setStateListener(mVoiceListener, VoiceManager.ObserverType.SDK_Composer);

            mGifManager = new SpenGifManager(context);
            // Animated frames are pushed back to native by holder handle. Both GIF and
            // floating-holder listeners call native with nativeCanvas as it is at that moment.
            mGifManager.setListener(new SpenGifManagerListener() {
                @Override
                public void onRequestSetNextFrameInImageHolder(long holder, Bitmap nextFrame) {
                    Native_setNextFrameInImageHolder(nativeCanvas, holder, nextFrame);
                }
            });

            mFloatingHolderManager = new SpenFloatingHolderManager(context, this);
            mFloatingHolderManager.setListener(new SpenFloatingHolderListener() {
                @Override
                public void onRequestSetNextFrame(long holder, Bitmap nextFrame) {
                    Native_setNextFrameInFloatingHolder(nativeCanvas, holder, nextFrame);
                }
            });
            SpenAnalyticsUtil.getInstance().init();
        }
    }

    /**
     * Walks the ContextWrapper chain from the view's context to the first Activity. It returns
     * null for contexts such as an application context, and then lifecycle registration and
     * Activity-based features are skipped.
     */
    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                Log.d(TAG, "getActivity - Activity found");
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        Log.d(TAG, "getActivity - Activity NOT found");
        return null;
    }

    /**
     * Builds a new menu for the current document. Action mode creation always reports true, even
     * with no app listener. Item clicks defer to the listener. Deletion notifies native. The
     * previous handler is closed so its pending show and hide messages cannot act on the new menu.
     */
    private void createContextMenu() {
        if (mDocument != null) {
            mContextMenu = new SpenComposerContextMenu(this, new SpenComposerContextMenu.ComposerContextMenuListener() {
                @Override
                public boolean onCreateActionMode(Object mode, Menu menu) {
                    if (mSpenContextMenuListener != null) {
                        mSpenContextMenuListener.onCreateActionMode(mode, menu);
                    }
                    return true;
                }

                @Override
                public boolean onActionItemClicked(Object mode, MenuItem item) {
                    return (mSpenContextMenuListener != null ? mSpenContextMenuListener.onActionItemClicked(mode, item)
                            : false);
                }

                @Override
                public void onContextMenuDeleted() {
                    if (nativeCanvas != 0) {
                        Native_onContextMenuDeleted(nativeCanvas);
                    }
                }
            });

            if (mContextMenuHandler != null) {
                mContextMenuHandler.close();
                mContextMenuHandler = null;
            }

            mContextMenuHandler = new ContextMenuHandler(this);
        }
    }

    /**
     * Delay before the context menu appears. It is 0 when the soft keyboard is visible, outside
     * edit mode, without a selection, or when the selection spans two items. Within a single item
     * it is 200 ms for type 1 content and 400 ms for other types. For example, a selection inside
     * one type 1 item with the keyboard hidden gives 200.
     */
    private int calcDelayTime() {
        int delayMillis = 0;
        int sipHeight = ComposerUtil.getInputMethodWindowVisibleHeight(getContext());
        Log.d(TAG, "calcDelayTime sipHeight = " + sipHeight);
        if (sipHeight <= 0 && mSpenContext.getMode() == MODE_EDIT) {
            if (mDocument.isSelected()) {
                SpenSDoc.CursorInfo startCursor = mDocument.getSelectedRegionBegin();
                SpenSDoc.CursorInfo endCursor = mDocument.getSelectedRegionEnd();
                if (startCursor.index == endCursor.index) {
                    SpenContentBase content = mDocument.getContent(startCursor.index);
                    if (content.getType() == 1) {
                        delayMillis = 200;
                    } else {
                        delayMillis = 400;
                    }
                }
            }
            Log.d(TAG, "calcDelayTime = " + delayMillis);
        } else {
            Log.d(TAG, "calcDelayTime = " + delayMillis);
        }
        return delayMillis;
    }

    /**
     * Depth-first search of the tree for the first accessibility-focused view. Focus is cleared on
     * that one view, and true is returned as soon as it is found, so at most one view is cleared
     * per call.
     */
    private boolean releaseAccessibility(ViewGroup parentLayout) {
        int cnt = parentLayout.getChildCount();

        for (int i = 0; i < cnt; i++) {
            View child = parentLayout.getChildAt(i);
            if (child.isAccessibilityFocused()) {
                child.performAccessibilityAction(128, null); //128 : AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS
                return true;
            } else if (child instanceof ViewGroup) {
                if (releaseAccessibility((ViewGroup) child)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Acts only while TalkBack is on. It first sends a focused event from this view, then clears
     * focus from the first focused view in the root's tree.
     */
    private void ClearAllAccessiblityFocus() {
        if (mSpenContext.isTalkBackEnabled()) {
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
            View parentView = ((View) this).getRootView();
            if (parentView != null) {
                if (parentView instanceof ViewGroup) {
                    ViewGroup parentGroup = (ViewGroup) parentView;
                    releaseAccessibility(parentGroup);
                }
            }
        }
    }

    /**
     * The click sound is suppressed while recording is active, so it does not end up in the
     * recording.
     */
    private void playClickSound() {
        if (!VoiceManager.isRecordingActivated()) {
            playSoundEffect(SoundEffectConstants.CLICK);
        }
    }

    /**
     * Builds a cursor from native hit tests. An index below -1 (category, last modified, none)
     * leaves pos at its default; for title or content indexes, pos is looked up within the item.
     */
    public SpenSDoc.CursorInfo getCursorInfo(float x, float y) {
        SpenSDoc.CursorInfo cursorInfo = new SpenSDoc.CursorInfo();
        Log.d(TAG, "getCursorInfo x[" + x + "] y[" + y + "]");
        cursorInfo.index = Native_findItemIndex(nativeCanvas, x, y);
        if (cursorInfo.index < -1) {
            Log.d(TAG, "getCursorInfo index[" + cursorInfo.index + "] pos[" + cursorInfo.pos + "]");
        } else {
            cursorInfo.pos = Native_findCursorIndexInItem(nativeCanvas, x, y);
            Log.d(TAG, "getCursorInfo index[" + cursorInfo.index + "] pos[" + cursorInfo.pos + "]");
        }
        return cursorInfo;
    }

    /**
     * Showing goes through the handler after calcDelayTime, so a show followed quickly by a hide
     * cancels the pending show. Hiding is posted at once and cancels any pending show.
     */
    private void onShowMenu(boolean isShow) {
        Log.d(TAG, "onShowMenu " + isShow);
        if (mContextMenu != null && mContextMenuHandler != null) {
            if (isShow) {
                int delayMillis = calcDelayTime();
                mContextMenuHandler.showContextMenu(delayMillis);
            } else {
                mContextMenuHandler.hideContextMenu();
            }
        } else {
            Log.e(TAG, "onShowMenu() ContextMenu is invalid.");
        }
    }

    /**
     * Notifies the GIF manager and the app, and allows text input only in edit mode. If the IME is
     * serving this view, input restarts so onCreateInputConnection runs again for the new mode.
     */
    private void onModeChanged(int mode) {
        if (mGifManager != null) {
            mGifManager.onModeChanged(mode);
        }

        if (mSpenActionListener != null) {
            mSpenActionListener.onModeChanged(mode);
        }

        if (mInputManager != null) {
            mInputManager.requestDisallowInputText(mode != MODE_EDIT);
        }

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive(this)) {
            imm.restartInput(SpenComposerView.this);
        }

    }

    /**
     * Plays the click sound except for a category tap or a holder tap on content of type 7, then
     * routes by item type. A title tap casts its content to SpenContentText. Title clicks are also
     * skipped when the content is null.
     */
    private void onItemClicked(int itemType, SpenContentBase content) {
        Log.d(TAG, "onItemClicked : " + itemType + ", content = " + content);
        if (itemType != ITEM_TYPE_CATEGORY && !(itemType == ITEM_TYPE_HOLDER && content != null && content.getType() == 7)) {
            playClickSound();
        }

        switch (itemType) {
            case ITEM_TYPE_CATEGORY:
                if (mSpenItemClickListener != null) {
                    mSpenItemClickListener.onCategoryClicked();
                }
                break;
            case ITEM_TYPE_TITLE:
                if (mSpenItemClickListener != null && content != null) {
                    mSpenItemClickListener.onTitleClicked((SpenContentText) content);
                }
                break;
            case ITEM_TYPE_HOLDER:
                if (mSpenItemClickListener != null) {
                    mSpenItemClickListener.onClicked(content);
                }
                break;
            case ITEM_TYPE_CURSOR:
                if (mSpenItemClickListener != null) {
                    mSpenItemClickListener.onEmptyAreaClicked();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Long press on an empty text area, reported only to the long-press listener if one is set.
     */
    private void onItemLongPressed() {
        Log.d(TAG, "onItemLongPressed.onEmptyTextAreaLongPressed");
        if (mSpenItemLongPressListener != null) {
            mSpenItemLongPressListener.onEmptyTextAreaLongPressed();
        }
    }

    private void onSelectionAreaLongPressed() {
        Log.d(TAG, "onItemLongPressed.onSelectionAreaLongPressed");
        if (mSpenItemLongPressListener != null) {
            mSpenItemLongPressListener.onSelectionAreaLongPressed();
        }
    }

    /**
     * Relays the soft keyboard show or hide request to the app listener; nothing here shows the
     * keyboard itself.
     */
    private void onShowInput(boolean show) {
        Log.d(TAG, "onShowInput " + show);
        if (mSpenSoftInputListener != null) {
            mSpenSoftInputListener.onShowInput(show);
        }
    }

    /**
     * Only type-3 contents affect the writing manager. Gaining such focus registers the pen sound
     * and focuses writing; losing it reverses both. The focused side runs first, then the
     * unfocused side.
     */
    private void onFocusChanged(SpenContentBase unFocusedContent, SpenContentBase focusedContent) {
        Log.d(TAG, "onFocusChanged unfocus : " + unFocusedContent + ", focus : " + focusedContent);
        if (mWritingManager == null) {
            return;
        }
        if (focusedContent != null && focusedContent.getType() == 3) {
            mWritingManager.registerPensoundSolution();
            mWritingManager.setFocus(true);
        }
        if (unFocusedContent != null && unFocusedContent.getType() == 3) {
            mWritingManager.unregisterPensoundSolution();
            mWritingManager.setFocus(false);
        }
    }

    /**
     * Syncs the input manager when the begin and end indexes match. Indexes below -1 return before
     * the cursor listener is notified. If the item changes, the old text loses composing and
     * background spans and is split at enters. Type 1 content is then bound with the selection;
     * other types unbind.
     */
    private void onCursorChanged(int beginIndex, int beginPos, int endIndex, int endPos) {
        Log.d(TAG, "onCursorChanged beginIndex : " + beginIndex + ", beginPos : " + beginPos + ", endIndex : "
                + endIndex + ", endPos : " + endPos);

        if (mInputManager != null) {
            if (beginIndex == endIndex) {
                if (beginIndex < -1) {
                    return;
                }

                boolean isTitle = (beginIndex == -1);
                SpenContentBase content;
                if (isTitle) {
                    content = mDocument.getTitle();
                } else {
                    content = mDocument.getContent(beginIndex);
                }
                SpenContentText beforeContent = mInputManager.getContent();
                if (beforeContent != null && !beforeContent.equals(content)) {
                    mInputManager.removeComposingSpans();
                    mInputManager.removeBackgroundSpans();

                    int index = mDocument.getContentIndex(beforeContent);
                    SpenSDocUtil sDocUtil = new SpenSDocUtil();
                    sDocUtil.setDocument(mDocument);
                    sDocUtil.divideTextContentByEnter(index, index);
                }
                if (content.getType() == 1) {
                    mInputManager.setContent((SpenContentText) content, isTitle);
                    mInputManager.setSelection(beginPos, endPos);
                } else {
                    mInputManager.setContent(null, isTitle);
                }
            }
        }

        if (mSpenCursorChangedListener != null) {
            mSpenCursorChangedListener.onChanged();
        }
    }

    /**
     * mDeltaY is stored for menu placement, then the scroll bar gets the offset as a negative
     * delta and the range as page height minus screen height. For example, top 500, page 3000 and
     * screen 1000 give delta -500 and range 2000.
     */
    private void onScrollChanged(int top, int height) {
        Log.d(TAG, "onScrollChanged y : " + top + ", pageheight : " + height);

        mDeltaY = top;

        if (mSpenScrollListener != null) {
            mSpenScrollListener.onScrollChanged(top);
        }

        if (mScrollBar != null) {
            mScrollBar.setScreenInfo(mScreenWidth, mScreenHeight, 0, 0);
            mScrollBar.setDeltaValue(0, -mDeltaY, 0, height - mScreenHeight);
        }
    }

    /**
     * The floating voice view is hidden when no voice is active or the voice content is no longer
     * in the document. It is shown only while playing or recording and that content is off screen,
     * and hidden again once the content scrolls back into view.
     */
    private void updateVoiceMenu() {
        if (mContentVoice == null) {
            mFloatingVoiceView.hide();
        } else if (mDocument != null && mDocument.getContentIndex(mContentVoice) < 0) {
            mFloatingVoiceView.hide();
        } else if (mFloatingVoiceView != null) {
            if (mFloatingVoiceView.isShow()) {
                if (Native_isInScreen(nativeCanvas, mContentVoice)) {
                    mFloatingVoiceView.hide();
                }
            } else {
                if (!Native_isInScreen(nativeCanvas, mContentVoice) &&
                        (VoiceManager.isPlayingActivated() || VoiceManager.isRecordingActivated())) {
                    mFloatingVoiceView.show();
                }
            }
        }
    }

    /**
     * Ends the fling boost: the flag is cleared, the DVFS acquisition released, and the value
     * reset to 1 for later touches.
     */
    private void onFlingFinish() {
        Log.d(TAG, "onFlingFinish");
        mIsFling = false;
        if(mDvfsManager != null) {
            mDvfsManager.release();
            mDvfsManager.setDvfsValue(1);
        }
    }

    /**
     * Marks the fling so onTouchEvent starts reapplying the DVFS boost on each event.
     */
    private void onFlingStart() {
        Log.d(TAG, "onFlingStart");
        mIsFling = true;
    }

    /**
     * Action-link text goes to onHyperActionLinkClicked without the date-time type; plain
     * hypertext goes to onHyperTextClicked with it.
     */
    private void onHypertextClicked(String content, int type, int datetimeType, boolean containActionLink) {
        Log.d(TAG, "onHypertextClicked content : " + content + ", type:" + type + ", datetime:" + datetimeType);
        if (mSpenItemClickListener != null) {
            if (containActionLink) {
                mSpenItemClickListener.onHyperActionLinkClicked(content, type);
            } else {
                mSpenItemClickListener.onHyperTextClicked(content, type, datetimeType);
            }
        }
    }

    /**
     * If a link preview with the same URL already sits at the same rounded position, it is kept
     * and nothing is added. Otherwise other floating text views are closed and an invisible text
     * view with a URL span is placed over the rect. For example, a rect left 10, width 200 in a
     * 1080-wide parent gets rightMargin 870.
     */
    private void onShowLinkPreview(RectF position, String content, float fontSize) {
        Log.d(TAG, "onshowLinkPreview rect : " + position + ", url:" + content + ", fontSize:" + fontSize);
        if (removeFloatingTextView(position, content)) {
            return;
        }

        ViewGroup parentLayout = (ViewGroup) getParent();
        if (parentLayout != null) {
            SpenFloatingTextView view = new SpenFloatingTextView(getContext());
            RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams((int) position.width(),
                    (int) position.height());
            localLayoutParams.leftMargin = (int) position.left;
            localLayoutParams.topMargin = (int) Math.ceil(position.top);
            localLayoutParams.rightMargin = (int) (parentLayout.getWidth() - (position.left + position.width()));
            view.setLayoutParams(localLayoutParams);
            view.setTextSize(fontSize);
            view.setAlpha(0.0f);
            SpannableString sUrl = new SpannableString(content);
            sUrl.setSpan(new URLSpan(content), 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(sUrl);
            parentLayout.addView(view);
        }
    }

    /**
     * Maps an alert id to one dialog request on the dialog listener. Only the content-removal
     * dialog receives the content.
     */
    private void onShowAlertDialog(int id, SpenContentBase content) {
        Log.d(TAG, "onShowAlertDialog id=" + id);
        switch (id) {
            case ALERT_REMOVE_RECORDING_VOICE:
                if (mSpenDialogActionListener != null) {
                    mSpenDialogActionListener.onRequestShowRemoveRecordingVoiceDialog();
                }
                break;
            case ALERT_REMOVE_DELKEY_CONTENT:
                if (mSpenDialogActionListener != null) {
                    mSpenDialogActionListener.onRequestShowConfirmRemoveDialog(content);
                }
                break;
            case ALERT_REMOVE_DELKEY_RECORDING_VOICE:
                if (mSpenDialogActionListener != null) {
                    mSpenDialogActionListener.onRequestShowCancelVoiceDialog();
                }
                break;
            default:
                break;
        }
    }

    private synchronized void onZoomInOut(boolean isZoomIn) {
    }
    /**
     * Raises the resize flag so BACK hides the handle, then notifies the resize listener.
     */
    private void onImageResize() {
        mIsResizeHandleShowing = true;
        if (mSpenImageResizeListener != null) {
            mSpenImageResizeListener.start();
        }
    }

    /**
     * Clears the resize flag and notifies the resize listener that resizing ended.
     */
    private void onImageResizeFinish() {
        mIsResizeHandleShowing = false;
        if (mSpenImageResizeListener != null) {
            mSpenImageResizeListener.finish();
        }
    }

    /**
     * Asks the IME to show its soft input with the SHOW_HWR flag.
     */
    private void onDirectPenInputClicked() {
        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(this, SHOW_HWR);
    }

    /**
     * Image button taps only produce the click sound here, still muted during recording.
     */
    private void onImageButtonClicked() {
        playClickSound();
    }

    /**
     * A null url closes every floating text view. Otherwise views are checked in child order, and
     * the first one matching left margin, ceiled top margin and text returns true. Views checked
     * before it are closed, while later ones are not examined. False means no match was found.
     */
    private boolean removeFloatingTextView(RectF position, String url) {
        boolean removeAllFloatingTextView = (url == null);
        ViewGroup parentLayout = (ViewGroup) getParent();
        if (parentLayout != null) {
            int childViewCount = parentLayout.getChildCount();
            for (int i = 0; i < childViewCount; i++) {
                View view = parentLayout.getChildAt(i);
                if (view != null && view instanceof SpenFloatingTextView) {
                    if (removeAllFloatingTextView) {
                        ((SpenFloatingTextView) view).close();
                    } else {
                        RelativeLayout.LayoutParams lp = null;
                        if (position != null) {
                            lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        }
                        CharSequence des = ((SpenFloatingTextView) view).getText();
                        if (lp != null && lp.leftMargin == (int) position.left
                                && lp.topMargin == (int) (Math.ceil(position.top)) && des != null
                                && des.toString().compareTo(url) == 0) {
                            Log.d(TAG, "FloatingTextView already exists");
                            return true;
                        }
                        ((SpenFloatingTextView) view).close();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same scan as removeFloatingTextView, but the match uses the button's content description
     * instead of its text. A null description, as sent when content is removed, closes every
     * floating image button.
     */
    private boolean removeFloatingImageButton(RectF position, String des) {
        boolean removeAllFloatingImageButton = (des == null);
        ViewGroup parentLayout = (ViewGroup) getParent();
        if (parentLayout != null) {
            int childViewCount = parentLayout.getChildCount();
            for (int i = 0; i < childViewCount; i++) {
                View view = parentLayout.getChildAt(i);
                if (view != null && view instanceof SpenFloatingImageButton) {
                    if (removeAllFloatingImageButton) {
                        ((SpenFloatingImageButton) view).close();
                    } else {
                        RelativeLayout.LayoutParams lp = null;
                        if (position != null) {
                            lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        }
                        CharSequence des1 = view.getContentDescription();
                        if (des1 != null && des1.toString().compareTo(des) == 0 && lp != null
                                && lp.leftMargin == (int) position.left
                                && lp.topMargin == (int) (Math.ceil(position.top))) {
                            Log.d(TAG, "FloatingImageButton already exists");
                            return true;
                        }
                        ((SpenFloatingImageButton) view).close();
                    }
                }
            }
        }
        return false;
    }

    /**
     * The hover icon is reset first. An existing view with the same text and position is reused;
     * otherwise a single-line, fully transparent text view covering the rect is added to the
     * parent.
     */
    private void onAddFloatingTextView(RectF position, String description, float fontSize) {
        Log.d(TAG, "onAddFloatingTextView - rect : " + position + ", des : " + description + ", fontSize : " + fontSize);
        onSetHoverIcon(0, 0);

        if (removeFloatingTextView(position, description)) {
            return;
        }

        ViewGroup parentLayout = (ViewGroup) getParent();
        if (parentLayout != null) {
            SpenFloatingTextView view = new SpenFloatingTextView(getContext());
            RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams((int) position.width(),
                    (int) position.height());
            localLayoutParams.leftMargin = (int) position.left;
            localLayoutParams.topMargin = (int) Math.ceil(position.top);
            localLayoutParams.rightMargin = (int) (parentLayout.getWidth() - (position.left + position.width()));
            view.setLayoutParams(localLayoutParams);
            view.setTextSize(fontSize);
            view.setText(description);
            view.setSingleLine();
            view.setAlpha(0.0f);
            parentLayout.addView(view);
        }
    }

    /**
     * Like onAddFloatingTextView: an existing matching button is reused; otherwise a transparent
     * button labelled by its content description is placed over the rect.
     */
    private void onAddFloatingImageButton(RectF position, String description) {
        Log.d(TAG, "onAddFloatingImageButton - rect : " + position + ", des : " + description);
        onSetHoverIcon(0, 0);

        if (removeFloatingImageButton(position, description)) {
            return;
        }

        ViewGroup parentLayout = (ViewGroup) getParent();
        if (parentLayout != null) {
            SpenFloatingImageButton view = new SpenFloatingImageButton(getContext());
            RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams((int) position.width(),
                    (int) position.height());
            localLayoutParams.leftMargin = (int) position.left;
            localLayoutParams.topMargin = (int) Math.ceil(position.top);
            localLayoutParams.rightMargin = (int) (parentLayout.getWidth() - (position.left + position.width()));
            view.setLayoutParams(localLayoutParams);
            view.setContentDescription(description);
            view.setAlpha(0.0f);
            parentLayout.addView(view);
        }
    }

    /**
     * Acts only on devices that ComposerUtil.isSemDevice reports, and only with air view or
     * desktop mode. Type 6 falls back to 0 after the pen settings were touched. A pair equal to
     * the last one is skipped. Unlisted types update the stored pair but change no icon.
     */
    private void onSetHoverIcon(int iconType, int iconValue) {
        if (!ComposerUtil.isSemDevice()) {
            return;
        }

        if (!mSpenContext.isAirViewEnabled() && !SpenContext.isDesktopMode()) {
            return;
        }

        if (iconType == 6 && mWritingManager.isTouchedAfterPenSetting()) {
            iconType = 0;
        }

        if (iconType != mPrevHoverType || iconValue != mPrevHoverArg1) {
            Log.d(TAG, "onSetHoverIcon type=" + iconType + " arg1=" + iconValue + " tooltype=" + mHoverToolType);
            mPrevHoverType = iconType;
            mPrevHoverArg1 = iconValue;
            Drawable drawableIcon = null;
            Point hotSpot = new Point(50, 50);
            switch (iconType) {
                case 0:
                    if (mHoverToolType == MotionEvent.TOOL_TYPE_MOUSE) {
                        mHoverPointer.setHoveringSpenIcon(mHoverToolType, 1000);
                    } else if (mHoverToolType == MotionEvent.TOOL_TYPE_STYLUS) {
                        mHoverPointer.setHoveringSpenIcon(mHoverToolType, 20001);
                    } else {
                        mHoverPointer.setHoveringSpenIcon(mHoverToolType, 1000);
                    }
                    break;
                case 1:
                    if (mHoverToolType == MotionEvent.TOOL_TYPE_MOUSE) {
                        mHoverPointer.setHoveringSpenIcon(MotionEvent.TOOL_TYPE_MOUSE, 20011);
                    } else {
                        mHoverPointer.setHoveringSpenIcon(MotionEvent.TOOL_TYPE_STYLUS, 20011);
                    }
                    break;
                case 2:
                    if (mHoverToolType == MotionEvent.TOOL_TYPE_MOUSE) {
                        mHoverPointer.setHoveringSpenIcon(MotionEvent.TOOL_TYPE_MOUSE, 20015);
                    } else {
                        mHoverPointer.setHoveringSpenIcon(MotionEvent.TOOL_TYPE_STYLUS, 20015);
                    }
                    break;
                case 3:
                case 10:
                    if (mHoverToolType == MotionEvent.TOOL_TYPE_MOUSE) {
                        mHoverPointer.setHoveringSpenIcon(MotionEvent.TOOL_TYPE_MOUSE, 1008);
                    } else {
                        mHoverPointer.setHoveringSpenIcon(MotionEvent.TOOL_TYPE_STYLUS, ComposerUtil.getTextIconType());
                    }
                    break;
                case 6:
                case 7:
                case 8:
                    // Types 6 to 8 use writing-manager drawables only outside desktop mode. Type 6
                    // puts the hotspot at (50, 100) rather than the default (50, 50).
                    if (!SpenContext.isDesktopMode()) {
                        drawableIcon = mWritingManager.getPointerDrawble(iconType);
                        if (iconType == 6) {
                            hotSpot.set(50, 100);
                        }
                        if (drawableIcon != null) {
                            if (mHoverToolType == MotionEvent.TOOL_TYPE_MOUSE) {
                                mHoverPointer.setCustomHoveringSpenIcon(drawableIcon, hotSpot,
                                        MotionEvent.TOOL_TYPE_MOUSE);
                            } else {
                                mHoverPointer.setCustomHoveringSpenIcon(drawableIcon, hotSpot,
                                        MotionEvent.TOOL_TYPE_STYLUS);
                            }
                        }
                    }
                    break;
                case 9:
                case 12:
                case 11:
                case 13:
                case 14:
                case 15:
                case 16:
                    drawableIcon = mWritingManager.getPointerDrawble(iconType);
                    if (drawableIcon != null) {
                        if (mHoverToolType == MotionEvent.TOOL_TYPE_MOUSE) {
                            mHoverPointer.setCustomHoveringSpenIcon(drawableIcon, hotSpot, MotionEvent.TOOL_TYPE_MOUSE);
                        } else {
                            mHoverPointer.setCustomHoveringSpenIcon(drawableIcon, hotSpot, MotionEvent.TOOL_TYPE_STYLUS);
                        }
                    }
                    break;
                case 17:
                    if (mHoverToolType == MotionEvent.TOOL_TYPE_MOUSE) {
                        mHoverPointer.setHoveringSpenIcon(MotionEvent.TOOL_TYPE_MOUSE, 1002);
                    } else {
                        mHoverPointer.setHoveringSpenIcon(MotionEvent.TOOL_TYPE_STYLUS, 1002);
                    }
                    break;
                case 18:
                    if (mHoverToolType == MotionEvent.TOOL_TYPE_MOUSE) {
                        mHoverPointer.setHoveringSpenIcon(MotionEvent.TOOL_TYPE_MOUSE, 1017);
                    } else {
                        mHoverPointer.setHoveringSpenIcon(MotionEvent.TOOL_TYPE_STYLUS, 1017);
                    }
                    break;
                case 19:
                    if (mHoverToolType == MotionEvent.TOOL_TYPE_MOUSE) {
                        mHoverPointer.setHoveringSpenIcon(MotionEvent.TOOL_TYPE_MOUSE, 1016);
                    } else {
                        mHoverPointer.setHoveringSpenIcon(MotionEvent.TOOL_TYPE_STYLUS, 1016);
                    }
                    break;
            }
        }
    }

    /**
     * Returns null for null or empty text. Web, email and map links are added to the list first.
     * Phone matches need more than six characters; for example "5551234" (7) passes and "12345"
     * fails. A phone span lying wholly inside an earlier link is skipped. Date and time links are
     * added last.
     */
    private ArrayList<SpenTextSpan> onFindHyperText(String selectedText) {
        ArrayList<SpenTextSpan> spanList = null;
        if (selectedText != null && selectedText.length() > 0) {
            SpannableStringBuilder sp = new SpannableStringBuilder(selectedText);
            spanList = new ArrayList<SpenTextSpan>();
            CustomLinkify.addLinks(sp, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES, spanList);
            URLSpan[] old = sp.getSpans(0, sp.length(), URLSpan.class);
            // Drop the URL spans added above; the found links are already in spanList
            for (int index = old.length - 1; index >= 0; index--) {
                sp.removeSpan(old[index]);
            }
            Linkify.MatchFilter telMatchFilter = new Linkify.MatchFilter() {
                @Override
                public boolean acceptMatch(CharSequence s, int start, int end) {
                    return end > start + 6;
                }
            };
            // add telephone number link
            Linkify.addLinks(sp, Patterns.PHONE, "tel:", telMatchFilter, null);
            // oldLen limits the overlap check to links found before the phone scan, so phone spans
            // are never checked against each other.
            int oldLen = spanList.size();
            URLSpan[] urlSpans = sp.getSpans(0, sp.length(), URLSpan.class);
            for (URLSpan urlSpan : urlSpans) {
                int start = sp.getSpanStart(urlSpan);
                int end = sp.getSpanEnd(urlSpan);
                boolean skip = false;
                for (int i = oldLen - 1; i >= 0; i--) {
                    int oldStart = spanList.get(i).getStart();
                    int oldEnd = spanList.get(i).getEnd();
                    if (oldStart <= start && end <= oldEnd) {
                        skip = true;
                        break;
                    }
                }
                if (skip) {
                    continue;
                }

                SpenTextSpan span = new SpenTextSpan(16, start, end, 2);
                span.setHypertextType(3);
                spanList.add(span);
            }

            DateTimeLinkify.addLinks(sp, 16, mActivity, spanList);
        }
        return spanList;
    }

    /**
     * Relays the native edge-effect start direction to the scroll bar, if it still exists.
     */
    private void onEdgeEffectStarted(int direction) {
        if(mScrollBar != null) {
            mScrollBar.onEdgeEffectStart(direction);
        }
    }

    /**
     * Edit mode only. Focusing the category disallows text input, and leaving it allows input
     * again. The IME is then restarted so the category flag in onCreateInputConnection takes
     * effect.
     */
    private void onCategoryFocus(boolean focus) {
        Log.d(TAG, "onCategoryFocus = " + Boolean.toString((boolean) focus));
        if (getMode() != SpenComposerView.MODE_EDIT || mInputManager == null) {
            return;
        }
        if (focus) {
            if (mInputManager.canInputText()) {
                mInputManager.requestDisallowInputText(true);
            }
        } else {
            if (!mInputManager.canInputText()) {
                mInputManager.requestDisallowInputText(false);
            }
        }
        mInputManager.restartInput();
    }

    /**
     * Every content must be an image (type 2) with a .gif thumbnail path; the first failure aborts
     * the whole batch before the GIF manager sees it. The holders, rects and paths are passed as
     * parallel lists.
     */
    void onAddFloatingImageView(long[] holders, ArrayList<RectF> rectList, ArrayList<SpenContentBase> contentList) {
        Log.d(TAG, "onAddFloatingImageView()");

        ArrayList<String> pathList = new ArrayList<String>();
        for (int i = 0; i < contentList.size(); i++) {
            if (contentList.get(i).getType() != 2) {
                Log.e(TAG, "Fail to addFloatingImageView ! The type of content is not image.");
                return;
            }
            SpenContentImage content = (SpenContentImage) contentList.get(i);

            if(content == null) {
                Log.e(TAG, "Fail to addFloatingImageView ! The type of content is not image.");
                return;
            }
            if(!content.getThumbnailPath().endsWith(".gif")) {
                Log.e(TAG, "Fail to addFloatingImageView ! It is not gif image.");
                return;
            }
            pathList.add(content.getThumbnailPath());
        }

        if(mGifManager != null) {
            mGifManager.addFloatingImageView((ViewGroup) getParent(), holders, rectList, pathList);
        }
    }

    /**
     * Stops every GIF animation the manager holds; the floating views are not removed here.
     */
    void onRequestAllFloatingImageViewHidden() {
        if(mGifManager != null) {
            mGifManager.stopAll();
        }
    }

    /**
     * Hands one holder, its content, action type and rect to the floating holder manager.
     */
    void onAddFloatingHolderView(long holder, SpenContentBase content, int actionType, RectF rect) {
        if (mFloatingHolderManager != null) {
            mFloatingHolderManager.addFloatingView(holder, content, actionType, rect);
        }
    }

    /**
     * Acts only for the Activity found in init; events from other Activities in the app are
     * ignored. Start and resume clear mIsNotDraw, and stop sets it, which suppresses invalidate.
     * Resume restores native resources, the voice view and the recognition worker.
     * TRIM_MEMORY_COMPLETE clears resources and pauses native.
     */
    private class LifecycleCallback implements ComponentCallbacks2, Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (activity == mActivity) {
                mIsNotDraw = false;
                Log.i(TAG, "onActivityStarted");
                Native_onStart(nativeCanvas);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (activity == mActivity) {
                mIsNotDraw = false;
                Log.i(TAG, "onActivityResumed");
            }
            if (activity == mActivity && nativeCanvas != 0) {
                Log.d(TAG, "onResume. Restore GL resources");
                mSpenContext.onActivityResumed(activity);
                Native_onResume(nativeCanvas);
                mFloatingVoiceView.Resumed();
                SPenRecognitionWorker.initializeSelf(getContext());
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (activity == mActivity) {
                mIsNotDraw = true;
                Log.i(TAG, "onActivityStopped");
                Native_onStop(nativeCanvas);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        /**
         * Refreshes the static resources and density-based scroll factor after, for example, a
         * rotation or a density change.
         */
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            SpenResources.setResources(getResources());
            if (mSpenContext != null) {
                mSpenContext.onConfigurationChanged(newConfig);
            }
            mScrollFactor = SCROLL_FACTOR * getResources().getDisplayMetrics().density;
        }

        @Override
        public void onLowMemory() {
        }

        @Override
        public void onTrimMemory(int level) {
            if (level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
                if (nativeCanvas != 0) {
                    Log.d(TAG, "onTrimMemory. Force to clear gl resourced");
                    SpenResources.clearResources();
                    Native_onPause(nativeCanvas);

                    if(mGifManager != null) {
                        mGifManager.onTrimMemory(level);
                    }
                }
            }
        }
    }

    /**
     * Progress events store the content and ensure a media session exists. Stop, completion,
     * cancel and error events hide the floating view, clear the content and release the session.
     * Record_onUpdateTime only stores the content. Voice views, menus and media keys follow this
     * one field.
     */
    private VoiceManager.OnStateChanged mVoiceListener = new VoiceManager.OnStateChanged() {
        @Override
        public void Play_onStarted(SpenContentVoice contentVoice) {
            mContentVoice = contentVoice;
            MediaKeyEventManager.getInstance().createMediaSession(mActivity.getApplicationContext());
        }

        @Override
        public void Play_onPaused(SpenContentVoice contentVoice) {
            mContentVoice = contentVoice;
            MediaKeyEventManager.getInstance().createMediaSession(mActivity.getApplicationContext());
        }

        @Override
        public void Play_onResumed(SpenContentVoice contentVoice) {
            mContentVoice = contentVoice;
            MediaKeyEventManager.getInstance().createMediaSession(mActivity.getApplicationContext());
        }

        @Override
        public void Play_onStopped(SpenContentVoice contentVoice) {
            if (mFloatingVoiceView != null) {
                mFloatingVoiceView.hide();
            }
            mContentVoice = null;
            MediaKeyEventManager.getInstance().releaseMediaSession();
        }

        @Override
        public void Play_onSeekComplete(SpenContentVoice contentVoice, int currentPosition) {
            mContentVoice = contentVoice;
            MediaKeyEventManager.getInstance().createMediaSession(mActivity.getApplicationContext());
        }

        @Override
        public void Play_onPrepared(SpenContentVoice contentVoice, int duration) {
            mContentVoice = contentVoice;
            MediaKeyEventManager.getInstance().createMediaSession(mActivity.getApplicationContext());
        }

        @Override
        public void Play_onComplete(SpenContentVoice contentVoice) {
            if (mFloatingVoiceView != null) {
                mFloatingVoiceView.hide();
            }
            mContentVoice = null;
            MediaKeyEventManager.getInstance().releaseMediaSession();
        }

        @Override
        public void Play_onError(SpenContentVoice contentVoice, int what) {
            if (mFloatingVoiceView != null) {
                mFloatingVoiceView.hide();
            }
            mContentVoice = null;
            MediaKeyEventManager.getInstance().releaseMediaSession();
        }

        @Override
        public void Record_onStarted(SpenContentVoice contentVoice, String outFilePath) {
            mContentVoice = contentVoice;
            MediaKeyEventManager.getInstance().createMediaSession(mActivity.getApplicationContext());
        }

        @Override
        public void Record_onPaused(SpenContentVoice contentVoice) {
            mContentVoice = contentVoice;
            MediaKeyEventManager.getInstance().createMediaSession(mActivity.getApplicationContext());
        }

        @Override
        public void Record_onResumed(SpenContentVoice contentVoice) {
            mContentVoice = contentVoice;
            MediaKeyEventManager.getInstance().createMediaSession(mActivity.getApplicationContext());
        }

        @Override
        public void Record_onStopped(SpenContentVoice contentVoice) {
            if (mFloatingVoiceView != null) {
                mFloatingVoiceView.hide();
            }
            mContentVoice = null;
            MediaKeyEventManager.getInstance().releaseMediaSession();
        }

        @Override
        public void Record_onCancelled(SpenContentVoice contentVoice) {
            if (mFloatingVoiceView != null) {
                mFloatingVoiceView.hide();
            }
            mContentVoice = null;
            MediaKeyEventManager.getInstance().releaseMediaSession();
        }

        @Override
        public void Record_onUpdateTime(SpenContentVoice contentVoice, int recordedTime) {
            mContentVoice = contentVoice;
        }

        @Override
        public void Record_onError(SpenContentVoice contentVoice, int what) {
            if (mFloatingVoiceView != null) {
                mFloatingVoiceView.hide();
            }
            mContentVoice = null;
            MediaKeyEventManager.getInstance().releaseMediaSession();
            // 5008: recording stopped because storage space ran out
            if (what == 5008
                    && mSpenDialogActionListener != null) {
                mSpenDialogActionListener.onRequestShowNotEnoughSpaceDialog();
            }
        }

        @Override
        public void OnInfo(SpenContentVoice contentVoice, int what) {
        }
    };

    /**
     * Posts context menu show and hide work. It holds the view weakly, so pending delayed messages
     * do not keep a closed view alive. After close() the reference is null, and any message still
     * delivered returns at once.
     */
    private static class ContextMenuHandler extends Handler {
        public static final int SHOW_MESSAGE = 1;
        public static final int HIDE_MESSAGE = 2;

        private WeakReference<SpenComposerView> mComposerView;

        ContextMenuHandler(SpenComposerView view) {
            mComposerView = new WeakReference<SpenComposerView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            RectF selectedRect;
            SpenComposerView view;

            if (mComposerView == null) {
                return;
            }

            view = mComposerView.get();
            if (view == null || view.mContextMenu == null) {
                return;
            }
            switch (msg.what) {
                case SHOW_MESSAGE:
                    Log.d(TAG, "ContextMenuHandler::" + "SHOW_MESSAGE");
                    // Focus is cleared before the menu rect is read, so the rect reflects the
                    // canvas after unfocusing.
                    view.setFocus(null);

                    if(view.nativeCanvas != 0) {
                        selectedRect = Native_getContextMenuRect(view.nativeCanvas);
                        selectedRect.offset(0, view.mDeltaY);

                        view.mContextMenu.showContextMenu(selectedRect);
                    } else {
                        return;
                    }
                    break;
                case HIDE_MESSAGE:
                    Log.d(TAG, "ContextMenuHandler::" + "HIDE_MESSAGE");
                    if (view.mContextMenu != null) {
                        view.mContextMenu.hideContextMenu(false);
                    }
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }

        /**
         * A new show cancels a pending hide and waits delayMillis; a hide cancels a pending show
         * and runs on the next loop turn.
         */
        public void showContextMenu(int delayMillis) {
            Log.d(TAG, "ContextMenuHandler::showContextMenu(" + delayMillis + ")");
            removeMessages(HIDE_MESSAGE);
            sendEmptyMessageDelayed(SHOW_MESSAGE, delayMillis);
        }

        public void hideContextMenu() {
            Log.d(TAG, "ContextMenuHandler::hideContextMenu()");
            removeMessages(SHOW_MESSAGE);
            sendEmptyMessage(HIDE_MESSAGE);
        }

        public void close() {
            Log.d(TAG, "ContextMenuHandler::close()");
            removeMessages(SHOW_MESSAGE);
            removeMessages(HIDE_MESSAGE);
            mComposerView = null;
        }
    }

    /**
     * Suppresses invalidate between onActivityStopped and the next start or resume, so no redraw
     * is requested while the Activity is stopped.
     */
    private boolean mIsNotDraw = false;
    @Override
    public void invalidate() {
        if(!mIsNotDraw) {
            super.invalidate();
        }
    }

    /**
     * Static natives. Each one except Native_init takes the handle from Native_init as its first
     * argument, and the handle must not be used after Native_finalize.
     */
    private static native boolean Native_construct(long canvas, SpenComposerView composerView,
                                                   SpenContext spenContext, SpenDrawLoop spenDrawloop);
    private static native long Native_init();
    private static native void Native_finalize(long canvas);
    private static native boolean Native_setDocument(long canvas, SpenSDoc doc);
    private static native boolean Native_setCategoryName(long canvas, String categoryName);
    private static native boolean Native_setLastModifiedTime(long canvas, String modifiedTime);
    private static native boolean Native_setContentHintTextString(long canvas, String hintText);
    private static native float Native_getDefaultImageRatioInScreen(long canvas, int bitmapWidth, int bitmapHeight);
    private static native void Native_setFocus(long canvas, SpenContentBase content);
    private static native SpenContentBase Native_getFocusItem(long canvas);
    private static native float Native_getPan(long canvas);
    private static native boolean Native_setPan(long canvas, float y);
    private static native void Native_scrollToCursor(long canvas);
    private static native boolean Native_onKeyEvent(long canvas, int action, int keyCode,
                                                    long downTime, long eventTime, int repeatCount, int metaState, int flags);
    private static native boolean Native_onTouch(long canvas, MotionEvent event, int toolType);
    private static native boolean Native_onDoubleTap(long canvas, MotionEvent event, int toolType);
    private static native boolean Native_onHover(long canvas, MotionEvent event, int toolType);
    private static native boolean Native_onLongPress(long canvas, MotionEvent event, int toolType);
    private static native boolean Native_onScroll(long canvas, MotionEvent e1, int tooltype1,
                                                  MotionEvent e2, int tooltype2, float distanceX, float distanceY);
    private static native boolean Native_onSingleTapUp(long canvas, MotionEvent event, int toolType);
    private static native boolean Native_onFling(long canvas, MotionEvent e1, int tooltype1, MotionEvent e2,
                                                 int tooltype2, float velocityX, float velocityY);
    private static native void Native_onMouseWheel(long canvas, float x, float y, float delta);
    private static native boolean Native_isCategoryFocused(long canvas);
    private static native boolean Native_onContextMenuCreated(long canvas);
    private static native boolean Native_onContextMenuDeleted(long canvas);
    private static native boolean Native_onComposingText(long canvas);
    private static native void Native_setDirectPenInputEnabled(long canvas, boolean enabled);
    private static native void Native_setCenterHolder(long canvas, int centerIndex, float centerVerticalRatio, float centerVerticalUnderLineRatio);
    private static native int Native_getCenterIndex(long canvas);
    private static native float Native_getCenterVerticalRatio(long canvas);
    private static native float Native_getCenterVerticalUnderLineRatio(long canvas);
    private static native int Native_findItemIndex(long canvas, float x, float y);
    private static native int Native_findCursorIndexInItem(long canvas, float x, float y);
    private static native void Native_requestReadyForSave(long canvas, boolean stopRecording);
    private static native void Native_setResizeHandleVisible(long canvas, boolean isVisible);
    private static native boolean Native_isResizeHandleVisible(long canvas);
    private static native void Native_onPause(long canvas);
    private static native void Native_onResume(long canvas);
    private static native void Native_onStart(long canvas);
    private static native void Native_onStop(long canvas);
    private static native RectF Native_getSelectedRect(long canvas);
    private static native void Native_onViewFocusChanged(long canvas, boolean focus, boolean prevSelected);
    private static native boolean Native_isInScreen(long canvas, SpenContentBase content);
    private static native boolean Native_isSelected(long canvas);
    private static native void Native_setNextFrameInImageHolder(long canvas, long holder, Bitmap bitmap);
    private static native void Native_setNextFrameInFloatingHolder(long canvas, long holder, Bitmap nextFrame);
    private static native void Native_setSearchData(long canvas, ArrayList<SpenSDoc.SearchData> allTextList);
    private static native RectF Native_getContextMenuRect(long canvas);
    private static native void Native_clearFocus(long canvas);

    static {
        // Starts the bitmap loader on the shared thread pool when the class loads, before any view
        // instance exists.
        SpenBitmapLoader bitmapLoader = new SpenBitmapLoader();
        bitmapLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
