package com.samsung.android.sdk.pen.engine;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.document.textspan.SpenHyperTextSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenTextSpanBase;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import java.util.ArrayList;

class SpenGLInView implements SpenInViewInterface {
    private static final boolean            DBG                      = "eng".equals( Build.TYPE );
    private SpenControlBase                 mControl;
    private SpenGLImageAnimation            mImageAnimation;
    private SpenNotePad                     mNotePad;
    private SpenZoomAnimation               mSpenZoomAnimation;
    private SpenStrokeFrame                 mStrokeFrame;
    private int                             mScreenStartX            = 0;
    private int                             mScreenStartY            = 0;
    private Context                         mContext                 = null;
    private SpenPageDoc                     mPageDoc                 = null;
    private boolean                         mMagicPenEnabled         = true;
    private boolean                         mMouseWheelZoomEnabled;
    private SpenHoverPointerIconWrapper     mHoverPointer            = null;
    private boolean                         mIsToolTip               = false;
    private SpenHapticSound                 mSpenHapticSound;
    private SpenTextMeasure                 mTextMeasure;
    private View                            mView;
    private DisplayInfo                     mDisplayInfo;
    private int                             mScreenOrientation;
    private SpenSettingViewPenInterface.SpenBackgroundColorChangeListener mBackgroundColorChangeListener = null;
    private ViewGroup                       mParentLayout;
    private SpenTouchListener               mTouchListener           = null;
    private SpenTouchListener               mPreTouchListener        = null;
    private GestureDetector                 mGestureDetector         = null;
    private SpenSmartScaleGestureDetector   mSmartScaleGestureDetector = null;
    private SpenScrollBar                   mScroll                  = null;
    private SpenGLPageDragHandler           mPageDragHandler         = null;
    private float                           mDeltaX;
    private float                           mDeltaY;
    private float                           mRatio;
    private float                           mMaxDeltaX;
    private float                           mMaxDeltaY;
    private long                            nativeCanvas;

    private boolean                         mIsSkipTouch;
    private boolean                         mIsMorphing;
    private long                            mTouchProcessingTime;
    private SpenMorphingAnimationHandler    mMorphingAnimationHandler;
    // ////////////////////////////////////////////////////////////
    // HyperText
    // ////////////////////////////////////////////////////////////
    private SpenHyperTextListener mHyperTextListener = null;

    /**
     * Type 2 objects are passed straight to the listener. For type 7, the shape's text, spans and
     * paragraphs are copied into a temporary text box, so the listener always receives a text box.
     */
    private void onHyperText( String text, int start, int handle ) {
        if ( mHyperTextListener != null && mPageDoc != null ) {
            SpenObjectBase foundedObj = mPageDoc.getObjectByRuntimeHandle( handle );
            if ( foundedObj.getType() == 2 ) {
                mHyperTextListener.onSelected( text, start, ( (SpenObjectTextBox) foundedObj ) );
            } else if ( foundedObj.getType() == 7 ) {
                SpenObjectTextBox tempObjectTextBox = new SpenObjectTextBox( false );
                tempObjectTextBox.setText( ( (SpenObjectShape) foundedObj ).getText() );
                tempObjectTextBox.setTextSpan( ( (SpenObjectShape) foundedObj ).getTextSpan() );
                tempObjectTextBox.setTextParagraph( ( (SpenObjectShape) foundedObj ).getTextParagraph() );
                mHyperTextListener.onSelected( text, start, tempObjectTextBox );
            }
        }
    }

    // Hover HyperText
    private SpenHyperTextSpan   mHoverSpan;

    private long                mHoverEnterTime;

    /**
     * This dismisses any shown preview, clears the dwell timer to -1 and restores the normal hover
     * icon. It is safe to call when nothing is shown.
     */
    private void resetVariableForHoverHyperText() {
        if ( mHoverSpan != null ) {
            SpenEngineUtil.dismissHermes( mContext );
            mHoverSpan = null;
        }
        mHoverEnterTime = -1;

        if ( mHoverPointer != null ) {
            mHoverPointer.setSpenIconMore( false );
        }
    }

    /**
     * Returns true only when a hover move either starts the dwell timer or shows a preview. Every
     * bail-out path resets the hover state, so a stale preview never survives leaving a link.
     */
    private boolean onHoverHyperText( MotionEvent event ) {
        if ( event != null && nativeCanvas != 0 && mPageDoc != null && mPageDoc.isValid() && mView != null && mHoverPointer != null
                && mParentLayout != null ) {
            final int action = event.getActionMasked();
            if ( action == MotionEvent.ACTION_HOVER_EXIT ) {
                resetVariableForHoverHyperText();
                return false;
            } else if ( !SpenEngineUtil.isLinkPreviewEnabled( mContext, event.getToolType( 0 ) ) ) {
                return false;
            }

            if ( action == MotionEvent.ACTION_HOVER_MOVE ) {
                // The event is shifted into view coordinates in place and never shifted back, so
                // the caller sees the offset location afterwards.
                event.offsetLocation( -mScreenStartX, -mScreenStartY );

                // Convert coordinate(screen-->absolute)
                RectF rect = new RectF( 0.0F, 0.0F, event.getX(), event.getY() );
                SpenEngineUtil.absoluteCoordinate( rect, rect, mDeltaX, mDeltaY, mRatio );
                PointF point = new PointF( rect.right, rect.bottom );

                // Find textBox
                SpenObjectTextBox objectText = null;
                SpenObjectBase objTop = null;
                if ( mPageDoc != null ) {
                    objTop = mPageDoc.findTopObjectAtPosition( 2, point.x, point.y );
                    objectText = (SpenObjectTextBox) objTop;
                }
                if ( objectText == null || !objectText.isSelectable() || !objectText.isVisible() ) {
                    resetVariableForHoverHyperText();
                    return false;
                }

                // Check text
                if ( mControl != null && mControl instanceof SpenTextBoxInterface && mControl.getObjectBase().equals( objectText ) ) {
                    if ( ( (SpenTextBoxInterface) mControl ).isEditable() ) {
                        resetVariableForHoverHyperText();
                        return false;
                    }
                }
                if ( objectText.getText() == null ) {
                    resetVariableForHoverHyperText();
                    return false;
                }
                int textLength = objectText.getText().length();
                if ( textLength <= 0 ) {
                    resetVariableForHoverHyperText();
                    return false;
                }

                // Check hyperText of point
                PointF inPoint = new PointF( point.x, point.y );
                float rotation = objectText.getRotation();
                RectF drawRect = objectText.getDrawnRect();
                RectF rangeRect = objectText.getRect();
                // The object is drawn rotated about its drawn-rect centre, so the hover point is
                // rotated back by (360 - rotation) degrees before hit-testing. For example,
                // rotation 90 gives angle 270; a point 10 units right of centre maps to 10 units
                // above it.
                if ( rotation != 0 ) {
                    double angle = ( 360.0f - rotation );
                    double radian = ( angle / 180.0f * Math.PI );

                    double angleCos = Math.cos( radian );
                    double angleSin = Math.sin( radian );

                    double dx = inPoint.x - drawRect.centerX();
                    double dy = inPoint.y - drawRect.centerY();

                    inPoint.x = (float) ( dx * angleCos - dy * angleSin ) + drawRect.centerX();
                    inPoint.y = (float) ( dx * angleSin + dy * angleCos ) + drawRect.centerY();
                }
                // Character rectangles from the text measure are relative to the object's
                // top-left, so the point is shifted into that space.
                inPoint.offset( -rangeRect.left, -rangeRect.top );

                int checkTextIdx = -1;
                if ( mTextMeasure == null ) {
                    mTextMeasure = new SpenTextMeasure();
                }
                mTextMeasure.setObjectText( objectText );
                int cnt = 0;
                // The first character whose rectangle holds the point wins. If none does, the
                // index stays -1 and the method bails out.
                for ( ; cnt < textLength; ++cnt ) {
                    RectF textRect = mTextMeasure.getTextRect( cnt );
                    if ( textRect != null ) {
                        if ( textRect.contains( inPoint.x, inPoint.y ) ) {
                            checkTextIdx = cnt;
                            break;
                        }
                    }
                }

                // Check hyperText of textIdx
                if ( checkTextIdx < 0 || checkTextIdx >= textLength ) {
                    resetVariableForHoverHyperText();
                    return false;
                }
                ArrayList<SpenTextSpanBase> textSpans = objectText.findTextSpan( checkTextIdx, checkTextIdx );
                if ( textSpans == null ) {
                    resetVariableForHoverHyperText();
                    return false;
                }
                SpenHyperTextSpan textSpan = null;
                // Only a hypertext span of type 3 at the hit character counts; the first match is
                // used.
                for ( cnt = 0; cnt < textSpans.size(); ++cnt ) {
                    SpenTextSpanBase tempSpan = textSpans.get( cnt );
                    if ( tempSpan != null && tempSpan instanceof SpenHyperTextSpan ) {
                        if ( ( (SpenHyperTextSpan) tempSpan ).getHyperTextType() == 3 ) {
                            textSpan = (SpenHyperTextSpan) tempSpan;
                            break;
                        }
                    }
                }
                if ( textSpan == null ) {
                    resetVariableForHoverHyperText();
                    return false;
                }
                // Span bounds are clamped into [0, textLength] so substring cannot throw when a
                // span overruns the current text.
                int start = textSpan.getStart() > 0 ? textSpan.getStart() : 0;
                int end = textSpan.getEnd() > textLength ? textLength : textSpan.getEnd();
                String urlString = objectText.getText().substring( start, end );
                if ( urlString == null || urlString.length() <= 0 ) {
                    resetVariableForHoverHyperText();
                    return false;
                }

                // The preview waits for a dwell: the first move over a new link span only records
                // the entry time and shows the "more" pointer icon, and a later move shows the
                // preview once more than 300 ms have passed. Moves that stay on the span already
                // shown return false and change nothing.
                if ( mHoverSpan == null || start != mHoverSpan.getStart() || end != mHoverSpan.getEnd() ) {
                    // New hyperText

                    // Check ENTER DURATION
                    if ( mHoverEnterTime > 0 ) {
                        // The previous preview is dismissed before the new span is recorded, so
                        // only one preview is shown at a time.
                        if ( System.currentTimeMillis() - mHoverEnterTime > 300L ) {
                            if ( mHoverSpan != null ) {
                                SpenEngineUtil.dismissHermes( mContext );
                            }
                            mHoverEnterTime = -1;
                            mHoverSpan = textSpan;

                            // Get TextRect
                            RectF textRect = mTextMeasure.getTextRect( checkTextIdx );
                            if ( textRect == null ) {
                                resetVariableForHoverHyperText();
                                return false;
                            }
                            // The character rectangle goes back through absolute, view and screen
                            // space in the reverse order of the hit test. Rotation is applied
                            // last, about the centre of the converted object rectangle.
                            textRect.offset( rangeRect.left, rangeRect.top );

                            // Convert Coordinate(absolute-->screen)
                            SpenEngineUtil.relativeCoordinate( textRect, textRect, mDeltaX, mDeltaY, mRatio );
                            SpenEngineUtil.relativeCoordinate( rangeRect, rangeRect, mDeltaX, mDeltaY, mRatio );
                            textRect.offset( mScreenStartX, mScreenStartY );
                            rangeRect.offset( mScreenStartX, mScreenStartY );

                            // Apply Rotation
                            if ( rotation != 0 ) {
                                Matrix matrix = new Matrix();
                                matrix.reset();
                                matrix.setRotate( rotation, rangeRect.centerX(), rangeRect.centerY() );
                                matrix.mapRect( textRect );
                            }

                            // Apply Screen_Position (for 0, 8 case)
                            Rect partRect = new Rect();
                            // The view's on-screen origin is added, because the preview is placed
                            // in screen coordinates.
                            mView.getGlobalVisibleRect( partRect );
                            textRect.offset( partRect.left, partRect.top );
                            RectF screenRect = new RectF( 0, 0, mDisplayInfo.width, mDisplayInfo.height );
                            // In landscape the display width and height are swapped before
                            // clipping, so the clip rectangle matches the screen's current axes.
                            if ( mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                                    || mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ) {
                                screenRect = new RectF( 0, 0, mDisplayInfo.height, mDisplayInfo.width );
                            }
                            textRect.intersect( screenRect );

                            // Anchor the preview at the hover x position
                            final int rawX = (int) event.getRawX();
                            // The preview anchor is narrowed to a one-pixel column at the raw
                            // hover x, so it sits under the pointer. Its vertical extent comes
                            // from the clipped character rectangle.
                            textRect.left = rawX;
                            textRect.right = rawX + 1;

                            // Show Hermes
                            Rect rect = new Rect( (int) textRect.left, (int) textRect.top, (int) textRect.right, (int) textRect.bottom );
                            SpenEngineUtil.showHermes( mContext, urlString, rect );
                        }
                    } else {
                        // Set ENTER DURATION
                        mHoverEnterTime = System.currentTimeMillis();

                        if ( mHoverPointer != null ) {
                            mHoverPointer.setSpenIconMore( true );
                        }
                    }
                    return true;
                } else {
                    // Old hyperText
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private void fitControlToObject() {
        if ( mControl != null ) {
            // This assumes the control's object list has at least one entry.
            if ( mPageDoc.isObjectContained( mControl.getObjectList().get( 0 ) ) ) {
                mControl.fit();
                mControl.invalidate();
            } else {
                closeControl();
            }
        }
    }

    private void updateNotepad() {
        if ( mNotePad != null && mNotePad.isEnabled() ) {
            mNotePad.setPanAndZoom( mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatio );
            mNotePad.setScreenStart( mScreenStartX, mScreenStartY );
            mNotePad.checkBox();
            mNotePad.updateLayout();
            mNotePad.updatePad();
        }
    }

    private void onNotifyImageAnimation( int status, int left, int top, int right, int bottom ) {
        Log.d( "SpenGLInView", "onNotifyImageAnimation=" + status + " left=" + left + " top=" + top + " right=" + right + " bottom=" + bottom );
        Rect location = new Rect( left, top, right, bottom );
        try {
            if ( status == 1 ) {
                mImageAnimation.startAnimation( location );
            }
        } catch ( Exception e ) {
            Log.d( "SpenGLInView", "onNotifyImageAnimation=" + e.getMessage() );
        }
    }

    @Override
    public synchronized void update() {
        if ( nativeCanvas != 0 ) {
            // The bitmap is created from the page before the native update, so the native layer
            // draws onto current buffers.
            createBitmap( mPageDoc );

            Native_update( nativeCanvas );

            if ( mPageDoc != null && mPageDoc.isValid() && mBackgroundColorChangeListener != null ) {
                // Magic pen is enabled when the background colour's alpha is fully opaque (0xff)
                // or the page has a background image. The listener fires only when that result
                // changes.
                boolean magicPenEnabled = ( ( ( mPageDoc.getBackgroundColor() >> 24 ) & 0xff ) == 0xff ) | mPageDoc.hasBackgroundImage();
                if ( magicPenEnabled != mMagicPenEnabled ) {
                    mBackgroundColorChangeListener.onChanged( magicPenEnabled );
                    mMagicPenEnabled = magicPenEnabled;
                }
            }
            updateNotepad();
        }
    }

    /**
     * Updates the canvas using animation.
     */
    @Override
    public synchronized void updateWithAnimation() {
        if ( nativeCanvas != 0 ) {
            Native_updateWithAnimation( nativeCanvas );
            if ( mPageDoc != null && mPageDoc.isValid() && mBackgroundColorChangeListener != null ) {
                boolean magicPenEnabled = ( ( ( mPageDoc.getBackgroundColor() >> 24 ) & 0xff ) == 0xff ) | mPageDoc.hasBackgroundImage();
                if ( magicPenEnabled != mMagicPenEnabled ) {
                    mBackgroundColorChangeListener.onChanged( magicPenEnabled );
                    mMagicPenEnabled = magicPenEnabled;
                }
            }
        }
    }

    @Override
    public void updateScreen() {
        if ( nativeCanvas != 0 ) {
            // The screen is refreshed only when the replay state is 0.
            if ( getReplayState() == 0 ) {
                Log.d( "SpenGLInView", "updateScreen" );
                Native_updateScreen( nativeCanvas );
            }
        }
    }

    @Override
    public void updateUndo( SpenPageDoc.HistoryUpdateInfo[] historyInfo ) {
        if ( nativeCanvas != 0 ) {
            if ( historyInfo == null || historyInfo.length == 0 ) {
                Log.e( "SpenGLInView", "The parameter 'userDataList' cannot be null." );
                return;
            }

            // Any stroke frame in progress is cancelled before undo, because the page content
            // under it is about to change. Redo does not do this.
            if ( mStrokeFrame != null ) {
                cancelStrokeFrame();
            }

            createBitmap( mPageDoc );

            // A false result from the native call is turned into an unchecked exception carrying
            // the last SpenError.
            if ( Native_updateUndo( nativeCanvas, historyInfo, historyInfo.length ) == false ) {
                SpenError.ThrowUncheckedException( SpenError.getError() );
            }

            // After undo or redo the control's first object may have been removed. The control is
            // refit if the object is still on the page, and closed otherwise.
            fitControlToObject();
            updateNotepad();
        }
    }

    @Override
    public void updateRedo( SpenPageDoc.HistoryUpdateInfo[] historyInfo ) {
        if ( nativeCanvas != 0 ) {
            if ( historyInfo == null || historyInfo.length == 0 ) {
                Log.e( "SpenGLInView", "The parameter 'userDataList' cannot be null." );
                return;
            }

            createBitmap( mPageDoc );

            if ( Native_updateRedo( nativeCanvas, historyInfo, historyInfo.length ) == false ) {
                SpenError.ThrowUncheckedException( SpenError.getError() );
            }

            fitControlToObject();
            updateNotepad();
        }
    }

    @Override
    public boolean onTouchEvent( MotionEvent event ) {
        // Events are always reported as consumed, even when ignored, so this view keeps receiving
        // the rest of the gesture.
        if ( event == null || nativeCanvas == 0 ) {
            return true;
        }

        // During a zoom animation only the gesture detector sees events. While the note pad is
        // enabled, events are swallowed.
        if ( mSpenZoomAnimation != null && mSpenZoomAnimation.isWorking() ) {
            event.offsetLocation( -mScreenStartX, -mScreenStartY );
            if ( mGestureDetector != null ) {
                mGestureDetector.onTouchEvent( event );
            }
            return true;
        } else if ( mNotePad != null && mNotePad.isEnabled() ) {
            return true;
        }

        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        if ( action == MotionEvent.ACTION_DOWN ) {
            long diffTime = SystemClock.uptimeMillis() - event.getDownTime();

            // Skip a down event that arrives too late or while an animation is running
            mIsSkipTouch = diffTime > ( 600 + mTouchProcessingTime );
            if ( Native_isWorkingAnimation( nativeCanvas ) || ( mImageAnimation != null && mImageAnimation.isWorking() )
                    || ( mPageDragHandler != null && mPageDragHandler.isForceWorking() )
                    || ( mMorphingAnimationHandler != null && mMorphingAnimationHandler.isRunning() )
                    || mIsMorphing ) {
                mIsSkipTouch = true;
            }

            if ( mIsSkipTouch ) {
                long eventTime = event.getEventTime();
                long downTime = event.getDownTime();
                long sysTime = SystemClock.uptimeMillis();

                Log.v( "SpenGLInView", "skiptouch action = " + action + " eventTime = " + eventTime + " downTime = " + downTime + " systemTime = "
                        + sysTime + " diffTime = " + diffTime + " mTouchProcessingTime = " + mTouchProcessingTime );
            }
            // The time is reset on each down, so the lag allowance only carries over from the
            // gesture just before it.
            mTouchProcessingTime = 0;
        }

        int toolTypeAction = Native_getToolTypeAction( nativeCanvas, event.getToolType( 0 ) );

        // Text Gesture selection
        if ( onTextCueButtonDown( event, toolTypeAction ) ) {
            return true;
        }

        // Cue-button and control handling run before the skip check, so they still see skipped
        // gestures.
        if ( onTouchControl( event, toolTypeAction ) ) {
            return true;
        }

        if ( mIsSkipTouch ) {
            return true;
        }

        onTouchLongPressSkip( event, toolTypeAction );
        onTouchPageDrag( event, toolTypeAction );
        // Gesture detectors, the scroll bar and the pre-touch listener get view-relative
        // coordinates. The haptic handler gets screen coordinates, so the event is shifted back
        // around that call and then shifted again.
        event.offsetLocation( -mScreenStartX, -mScreenStartY );

        if ( mSmartScaleGestureDetector != null ) {
            mSmartScaleGestureDetector.onTouchEvent( event );
        }

        if ( mScroll != null ) {
            mScroll.onTouch( event );
        }

        if ( mGestureDetector != null ) {
            mGestureDetector.onTouchEvent( event );
        }

        long start, pretouch, spentouch, posttouch;

        start = SystemClock.uptimeMillis();

        Log.v( "SpenGLInView", "Performance touch process start" );

        if ( mPreTouchListener != null && mPreTouchListener.onTouch( mView, event ) ) {
            Log.v( "SpenGLInView", "Performance pretouch listener has consumed action = " + action );
            return true;
        }

        pretouch = SystemClock.uptimeMillis();

        event.offsetLocation( mScreenStartX, mScreenStartY );

        if ( mSpenHapticSound != null && event.getPointerCount() == 1 ) {
            if ( mSpenHapticSound.onTouchHaptic( event, toolTypeAction ) ) {
                return true;
            }
        }

        event.offsetLocation( -mScreenStartX, -mScreenStartY );

        // A stylus or mouse down with tool action 2 or 8 clears the custom pointer drawable when
        // the tooltip flag is set.
        if ( action == MotionEvent.ACTION_DOWN && mIsToolTip && ( event.getToolType( 0 ) == MotionEvent.TOOL_TYPE_STYLUS ||
                event.getToolType( 0 ) == MotionEvent.TOOL_TYPE_MOUSE ) && ( toolTypeAction == 2 ||
                toolTypeAction == 8 ) ) {
            mHoverPointer.setPointerDrawable( null );
        }

        // Engine touch
        onTouchRecognition( event, toolTypeAction );

        // While a page drag is active, the up event is withheld from the native engine; every
        // other action is passed on.
        if ( !mPageDragHandler.isWorking() || action != MotionEvent.ACTION_UP ) {
            if ( DBG ) {
                printTrace( event );
            }
            Native_onTouch( nativeCanvas, event, event.getToolType( 0 ) );
        }

        onTouchAutoRecognition( event, toolTypeAction );

        spentouch = SystemClock.uptimeMillis();

        if ( mTouchListener != null && mTouchListener.onTouch( mView, event ) ) {
            posttouch = SystemClock.uptimeMillis();
            // The total time spent here is kept, to widen the lag allowance for the next down
            // event.
            mTouchProcessingTime = SystemClock.uptimeMillis() - start;
            Log.v( "SpenGLInView", "Performance touch process end total = " + ( SystemClock.uptimeMillis() - start ) + " ms" + " pretouch = "
                    + ( pretouch - start ) + " ms" + " spenview = " + ( spentouch - pretouch ) + " ms" + " posttouch = "
                    + ( posttouch - spentouch ) + " ms" + " action = " + action );
        } else {
            posttouch = SystemClock.uptimeMillis();
            mTouchProcessingTime = SystemClock.uptimeMillis() - start;
            Log.v( "SpenGLInView", "Performance touch process end total = " + ( SystemClock.uptimeMillis() - start ) + " ms" + " pretouch = "
                    + ( pretouch - start ) + " ms" + " spenview = " + ( spentouch - pretouch ) + " ms" + " posttouch = "
                    + ( posttouch - spentouch ) + " ms" + " action = " + action );
        }

        return true;
    }

    @Override
    public boolean onGenericMotionEvent( MotionEvent ev ) {
        // Only pointer-class sources are handled; other motion events are still reported as
        // consumed.
        if ( ( ev.getSource() & InputDevice.SOURCE_CLASS_POINTER ) != 0 ) {
            switch ( ev.getAction() ) {
                case MotionEvent.ACTION_SCROLL:

                    // Mouse wheel steps either zoom by 0.05 per unit at the pointer, or pan by 5
                    // units per step on each axis. For example, one notch up (VSCROLL = 1) zooms
                    // from 1.0 to 1.05.
                    if ( ev.getAxisValue( MotionEvent.AXIS_VSCROLL ) < 0.0f ) {
                        Log.v( "SpenGLInView", "ACTION_SCROLL:Zoom Out = " + ev.getAxisValue( MotionEvent.AXIS_VSCROLL ) );
                    } else {
                        Log.v( "SpenGLInView", "ACTION_SCROLL:Zoom In = " + ev.getAxisValue( MotionEvent.AXIS_VSCROLL ) );
                    }
                    if ( mMouseWheelZoomEnabled ) {
                        setZoom( ev.getX(), ev.getY(), getZoomRatio() + ( 0.05f * ev.getAxisValue( MotionEvent.AXIS_VSCROLL ) ) );
                    } else {
                        PointF currentPan = getPan();
                        if ( currentPan != null ) {
                            currentPan.x -= ( 5 * ev.getAxisValue( MotionEvent.AXIS_HSCROLL ) );
                            currentPan.y -= ( 5 * ev.getAxisValue( MotionEvent.AXIS_VSCROLL ) );
                            setPan( currentPan );
                        }
                    }
                    break;
            }
        }
        return true;
    }

}
