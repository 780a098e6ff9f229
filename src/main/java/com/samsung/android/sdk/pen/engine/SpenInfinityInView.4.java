package com.samsung.android.sdk.pen.engine;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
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
import com.samsung.android.sdk.pen.util.SpenControlUtil;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import java.util.ArrayList;

class SpenInfinityInView implements SpenInViewHWUIInterface, ComponentCallbacks2, Application.ActivityLifecycleCallbacks {
	private final static boolean DBG = "eng".equals(Build.TYPE);

	// ROI
	private int mScreenStartX = 0;
	private int mScreenStartY = 0;
	private Context mContext = null;
	private SpenPageDoc mPageDoc = null;

	private boolean mMagicPenEnabled = true;
	private SpenSettingViewPenInterface.SpenBackgroundColorChangeListener mBackgroundColorChangeListener = null;
	private SpenTextChangeListener mTextChangeListener = null;
	private SpenShapeChangeListener mShapeChangeListener = null;
	private SpenTouchListener mTouchListener = null;
	private SpenTouchListener mPreTouchListener = null;
	private GestureDetector mGestureDetector = null;
	private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
	private SpenControlBase mControl;
	private SpenScrollBar mScroll = null;
	private SpenZoomAnimation mSpenZoomAnimation;
	private SpenGLPageDragHandler mPageDragHandler = null;
	private SpenHoverPointerIconWrapper mHoverPointer = null;
	private boolean mIsToolTip = false;
	private long mHoverEnterTime;
	private SpenHyperTextSpan mHoverSpan;
	private SpenTextMeasure mTextMeasure;
	private SpenGLImageAnimation mImageAnimation;
	private SpenNotePad mNotePad;

	private boolean mIsSkipTouch;
	private long mTouchProcessingTime;

	private float mDeltaX;
	private float mDeltaY;
	private float mRatio;
	private float mMaxDeltaX;
	private float mMaxDeltaY;

	private View mView;
	private ViewGroup mParentLayout;
	private DisplayInfo mDisplayInfo;

	private boolean mIsStrokeDrawing;
	private SpenHapticSound mSpenHapticSound;
	private SpenMorphingAnimationHandler mMorphingAnimationHandler;
	private boolean mbAutoRecogniztion;
	private SpenAutoRecognizer mAutoRecognizer;
	private SpenStrokeFrame mStrokeFrame;
	private boolean mIsMorphing;

	private long nativeCanvas = 0;

	private int mScreenOrientation;

	private boolean onHoverHyperText(MotionEvent event) {
		boolean ret = false;

		if (event != null && nativeCanvas != 0 &&
				mPageDoc != null && mPageDoc.isValid() && mView != null && mHoverPointer != null && mParentLayout != null) {
			int action = event.getActionMasked();

			// Hover exit always clears the hover state, even when link preview is turned off.
			if (action == MotionEvent.ACTION_HOVER_EXIT) {
				resetVariableForHoverHyperText();
				return ret;
			}

			if (SpenEngineUtil.isLinkPreviewEnabled(mContext, event.getToolType(0)) == false) {
				return ret;
			}

			if (action == MotionEvent.ACTION_HOVER_MOVE) {
				// Shift into view-local coordinates before mapping. This changes the caller's
				// event in place.
				event.offsetLocation(-mScreenStartX, -mScreenStartY);

				RectF tempRect = new RectF(0, 0, event.getX(), event.getY());
				// The hover point is put in the right/bottom corner of a rect from the origin so
				// that absoluteCoordinate maps it from view coordinates to page coordinates using
				// the current pan (mDeltaX, mDeltaY) and zoom (mRatio).
				SpenEngineUtil.absoluteCoordinate(tempRect, tempRect, mDeltaX, mDeltaY, mRatio);
				PointF point = new PointF(tempRect.right, tempRect.bottom);

				SpenObjectTextBox objectText = null;
				if (mPageDoc != null) {
					objectText = (SpenObjectTextBox) mPageDoc.findTopObjectAtPosition(2, point.x, point.y);
				}

				if (objectText == null || !objectText.isSelectable() || !objectText.isVisible()) {
					resetVariableForHoverHyperText();
					return ret;
				}

				if (mControl != null && mControl instanceof SpenTextBoxInterface &&
						mControl.getObjectBase().equals(objectText) &&
						((SpenTextBoxInterface) mControl).isEditable()) {
					resetVariableForHoverHyperText();
					return ret;
				}

				if (objectText.getText() == null) {
					resetVariableForHoverHyperText();
					return ret;
				}

				int textLength = objectText.getText().length();
				if (textLength <= 0) {
					resetVariableForHoverHyperText();
					return ret;
				}

				PointF inPoint = new PointF(point.x, point.y);
				float rotate = objectText.getRotation();

				RectF drawRect = objectText.getDrawnRect();
				RectF objectRect = objectText.getRect();

				if (rotate != 0) {
					// Undo the object's rotation by rotating the page point by (360 - rotate)
					// degrees around the drawn rect's centre, so hit testing can use unrotated
					// character rects. For rotate = 90 the point is turned by 270 degrees.
					double rad = 360f - rotate;
					rad = rad / 180f * Math.PI;

					double cosq = Math.cos(rad);
					double sinq = Math.sin(rad);

					double sx = inPoint.x - drawRect.centerX();
					double sy = inPoint.y - drawRect.centerY();

					inPoint.x = (float) (sx * cosq - sy * sinq) + drawRect.centerX();
					inPoint.y = (float) (sx * sinq + sy * cosq) + drawRect.centerY();
				}

				inPoint.offset(-objectRect.left, -objectRect.top);

				//CHECK : cursor hit box
				int hoverIndex = -1;
				if (mTextMeasure == null) {
					mTextMeasure = new SpenTextMeasure();
				}
				mTextMeasure.setObjectText(objectText);

				RectF rect = null;
				// The first character whose rect contains the point wins. If no rect matches,
				// hoverIndex stays -1 and the hover state is reset.
				for (int i = 0; i < textLength; i++) {
					rect = mTextMeasure.getTextRect(i);
					if (rect != null && rect.contains(inPoint.x, inPoint.y)) {
						hoverIndex = i;
						break;
					}
				}

				if (hoverIndex < 0 || hoverIndex >= textLength) {
					resetVariableForHoverHyperText();
					return ret;
				}

				ArrayList<SpenTextSpanBase> items = objectText.findTextSpan(hoverIndex, hoverIndex);
				if (items == null) {
					resetVariableForHoverHyperText();
					return ret;
				}

				SpenHyperTextSpan span = null;
				for (int i = 0; i < items.size(); i++) {
					SpenTextSpanBase tmpSpan = items.get(i);
					if (tmpSpan != null && tmpSpan instanceof SpenHyperTextSpan &&
							((SpenHyperTextSpan) tmpSpan).getHyperTextType() == 3) {
						span = (SpenHyperTextSpan) tmpSpan;
						break;
					}
				}

				if (span == null) {
					resetVariableForHoverHyperText();
					return ret;
				}

				int startPos = 0;
				int endPos = textLength;
				// Clamp the span to the text, so substring never gets a negative start or an end
				// past the text length.
				if (span.getStart() > 0) startPos = span.getStart();
				if (span.getEnd() > textLength) endPos = textLength;
				else endPos = span.getEnd();

				String url = objectText.getText().substring(startPos, endPos);

				if (url == null || url.length() <= 0) {
					resetVariableForHoverHyperText();
					return ret;
				}

				// show the link preview once a new link has been hovered for over 300 ms
				if (mHoverSpan == null || startPos != mHoverSpan.getStart() || endPos != mHoverSpan.getEnd()) {
					if (mHoverEnterTime > 0) {
						if (System.currentTimeMillis() - mHoverEnterTime > 300) {
							// A preview is already showing for an earlier span, so it is dismissed
							// before the new one is shown.
							if (mHoverSpan != null)
								SpenEngineUtil.dismissHermes(mContext);
							// Setting -1 together with mHoverSpan stops the same span from showing
							// again until a reset. A different span then starts a new timing
							// cycle.
							mHoverEnterTime = -1;
							mHoverSpan = span;
                            RectF urlRect = mTextMeasure.getTextRect(hoverIndex);
							if (urlRect == null) {
								resetVariableForHoverHyperText();
								return ret;
							}
							urlRect.offset(objectRect.left, objectRect.top);
							
							// The character rect goes back through page, view, layout and then
							// global screen coordinates, in that order. This matches the reverse
							// of the mapping used for the hover point.
							SpenEngineUtil.relativeCoordinate(urlRect, urlRect, mDeltaX, mDeltaY, mRatio);
							SpenEngineUtil.relativeCoordinate(objectRect, objectRect, mDeltaX, mDeltaY, mRatio);
							urlRect.offset(mScreenStartX, mScreenStartY);
							objectRect.offset(mScreenStartX, mScreenStartY);

							// The rect was measured unrotated, so it is rotated by the object's
							// angle around the on-screen object centre to match what is drawn.
							if (rotate != 0) {
								Matrix matrix = new Matrix();
								matrix.reset();
								matrix.setRotate(rotate, objectRect.centerX(), objectRect.centerY());
								matrix.mapRect(urlRect);
							}

							Rect offsetRect = new Rect();
							mView.getGlobalVisibleRect(offsetRect);
							urlRect.offset(offsetRect.left, offsetRect.top);

							RectF screenRect = new RectF(0, 0, mDisplayInfo.width, mDisplayInfo.height);
							// For these orientation values the screen bounds use height and width
							// swapped, so clipping follows the displayed axes.
							if (mScreenOrientation == 0 || mScreenOrientation == 8) {
								screenRect = new RectF(0, 0, mDisplayInfo.height, mDisplayInfo.width);
							}
							urlRect.intersect(screenRect);

							// The preview anchor is a 1-pixel-wide column at the cursor's raw x.
							// Only the vertical extent comes from the character rect.
							int cursorX = (int)event.getRawX();
							urlRect.left = cursorX;
							urlRect.right = cursorX + 1;
							Rect rawRect =  new Rect((int)urlRect.left, (int)urlRect.top, (int)urlRect.right, (int)urlRect.bottom);
							SpenEngineUtil.showHermes(mContext, url, rawRect);
						}
					} else {
						mHoverEnterTime = System.currentTimeMillis();
						if (mHoverPointer != null) {
							mHoverPointer.setSpenIconMore(true);
						}
					}
					// True is returned only while a new span is being timed or shown. Moves over
					// the span already showing return false.
					ret = true;
				}

			}
		}
		return ret;
	}

	private void fitControlToObject() {
		if (mControl != null) {
			// Only the control's first object is checked for membership in the page.
			if (mPageDoc.isObjectContained((SpenObjectBase) mControl.getObjectList().get(0))) {
				mControl.fit();
				mControl.invalidate();

			} else {
				closeControl();
			}
		}

	}
		
	private void updateNotepad() {
		if( mNotePad != null && mNotePad.isEnabled() == true) {
			mNotePad.setPanAndZoom(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatio);
			mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
			mNotePad.checkBox();
			mNotePad.updateLayout();
			// The notepad needs pan, zoom and screen start first. The box check and layout then
			// use those values.
			mNotePad.updatePad();
		}
	}

	private void onNotifyImageAnimation(int action, int left, int top, int right, int bottom) {
		Log.d("SpenInfinityInView", "onNotifyImageAnimation=" + action + " left=" + left + " top=" + top +" right=" + right + " bottom=" + bottom);

		Rect rect = new Rect(left, top, right, bottom);

		try {
			if( action == 1) {
				mImageAnimation.startAnimation(rect);
			}
		} catch (Exception e) {
			Log.d("SpenInfinityInView","onNotifyImageAnimation=" + e.getMessage());
		}
	}

	@Override
	public synchronized void update() {
		if( nativeCanvas != 0) {
			Native_update(nativeCanvas);
			if (mPageDoc != null && mPageDoc.isValid() == true) {
				if (mBackgroundColorChangeListener != null) {
					// The background counts as opaque when the alpha byte is 255, for example
					// 0xFF336699 >> 24 & 0xff = 255. A background image also counts. The listener
					// fires only when this result changes from the cached value.
					boolean enabled = ((mPageDoc.getBackgroundColor() >> 24 & 0xff) == 255 || mPageDoc.hasBackgroundImage());
					if (enabled != mMagicPenEnabled) {
						mBackgroundColorChangeListener.onChanged(enabled);
						mMagicPenEnabled = enabled;
					}
				}
			}
			// The notepad is synced after the update so that it follows the current pan and zoom.
			updateNotepad();
		}
	}

	@Override
	public synchronized void updateWithAnimation() {
		if( nativeCanvas != 0 ) {
			Native_updateWithAnimation(nativeCanvas);
			if (mPageDoc != null && mPageDoc.isValid() == true) {
				if (mBackgroundColorChangeListener != null) {
					boolean enabled = ((mPageDoc.getBackgroundColor() >> 24 & 0xff) == 255 || mPageDoc.hasBackgroundImage());
					if (enabled != mMagicPenEnabled) {
						mBackgroundColorChangeListener.onChanged(enabled);
						mMagicPenEnabled = enabled;
					}
				}
			}
		}
	}

	@Override
	public void updateScreen() {
		// Screen updates are skipped while a replay is not in state 0.
		if( nativeCanvas != 0 && getReplayState() == 0) {
			Log.d("SpenInfinityInView", "updateScreen");
			Native_updateScreen(nativeCanvas);
		}
	}

	/**
	 * Request to update the undo list according to a specified update information.
	 * 
	 * @param userDataList
	 *            An array of UserData which will be included in the undo list.
	 */
	@Override
	public void updateUndo(SpenPageDoc.HistoryUpdateInfo[] userDataList) {
		if( nativeCanvas == 0 ) {
			return;
		}
		// An empty array is rejected the same way as null.
		if ((userDataList == null) || (userDataList.length == 0)) {
			Log.e("SpenInfinityInView", "The parameter 'userDataList' cannot be null.");
			return;
		}
		// Any pending stroke frame is cancelled before native undo changes the page.
		if( mStrokeFrame != null )  {
			cancelStrokeFrame();
		}

		// A native failure is rethrown unchecked, using the last SpenError code.
		if(!Native_updateUndo(nativeCanvas, userDataList, userDataList.length) ) {
			SpenError.ThrowUncheckedException(SpenError.getError());
		}

		// After history changes the control object may have moved or been removed. The control is
		// refitted, or closed if its object is no longer on the page.
		fitControlToObject();
		updateNotepad();
	}

	/**
	 * Request to update the redo list according to a specified update information.
	 * 
	 * @param userDataList
	 *            An array of UserData which will be included in the redo list.
	 */
	@Override
	public void updateRedo(SpenPageDoc.HistoryUpdateInfo[] userDataList) {
        if( nativeCanvas == 0 ) {
            return;
        }
		if ((userDataList == null) || (userDataList.length == 0)) {
			Log.e("SpenInfinityInView", "The parameter 'userDataList' cannot be null.");
			return;
		}

		if( ! Native_updateRedo(nativeCanvas, userDataList, userDataList.length) ) {
			SpenError.ThrowUncheckedException(SpenError.getError());
		}

		fitControlToObject();
		updateNotepad();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
        if( event == null || nativeCanvas == 0 || mContext == null) {
            return true;
        }

        // Pressing this stylus button on a non-down event clears the skip flag. Before API 23 the
        // secondary mouse button plays that role.
        int buttActForSkip = (Build.VERSION.SDK_INT < 23) ? MotionEvent.BUTTON_SECONDARY : MotionEvent.BUTTON_STYLUS_PRIMARY;
		if (mSpenZoomAnimation != null && mSpenZoomAnimation.isWorking()) {
			event.offsetLocation(-mScreenStartX, -mScreenStartY);

			if (mGestureDetector != null) {
				mGestureDetector.onTouchEvent(event);
			}
		} else if( mNotePad != null &&  mNotePad.isEnabled() == true) {
		} else {
			int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_DOWN) {
                long gap = SystemClock.uptimeMillis() - event.getDownTime();
                mIsSkipTouch = gap > (600L + mTouchProcessingTime);

                // While any animation, forced page drag or morphing is running, the whole gesture
                // starting at this down is ignored.
                if (Native_isWorkingAnimation(nativeCanvas) || (mImageAnimation != null && mImageAnimation.isWorking()) ||
                        (mPageDragHandler != null && mPageDragHandler.isForceWorking()) ||
                        (mMorphingAnimationHandler != null && mMorphingAnimationHandler.isRunning()) || mIsMorphing) {
                    mIsSkipTouch = true;
                } else {
                    mIsSkipTouch = false;
                }

                if (mIsSkipTouch == true) {
						long eventTime = event.getEventTime();
						long downTime = event.getDownTime();
						long systemTime = SystemClock.uptimeMillis();
						Log.v("SpenInfinityInView", "skiptouch action = " + action + " eventTime = " + eventTime + " downTime = " + downTime + " systemTime = " + systemTime + " diffTime = " + gap + " mTouchProcessingTime = " + mTouchProcessingTime);
				}
                // Reset on each down. Each processed event stores its handling time here, and the
                // next down's gap check adds it to the 600 ms threshold.
                mTouchProcessingTime = 0;
            } else if (event.getButtonState() == buttActForSkip) {
                mIsSkipTouch = false;
            }

			int toolTypeAction = Native_getToolTypeAction(nativeCanvas, event.getToolType(0));
			// If mControl isn't null and consume this event, skip the other touch listener.
			if (!onTextCueButtonDown(event, toolTypeAction) &&!onTouchControl(event, toolTypeAction) && !mIsSkipTouch) {
				onTouchLongPressSkip(event, toolTypeAction);
				onTouchPageDrag(event, toolTypeAction);

				// Gesture detectors, the scroll bar, the listeners and native touch all expect
				// view-local coordinates from here on.
				event.offsetLocation(-mScreenStartX, -mScreenStartY);

				if (mSmartScaleGestureDetector != null) {
					mSmartScaleGestureDetector.onTouchEvent(event);
				}

				if (mScroll != null) {
					mScroll.onTouch(event);
				}

				if (mGestureDetector != null) {
					mGestureDetector.onTouchEvent(event);
				}

                long t1 = SystemClock.uptimeMillis();
                Log.v("SpenInfinityInView", "Performance touch process start");

                if (mPreTouchListener != null && mPreTouchListener.onTouch(mView, event)) {
                    Log.v("SpenInfinityInView", "Performance pretouch listener has consumed action = " + action);
                } else {
                    long t2 = SystemClock.uptimeMillis();

                    if (action == MotionEvent.ACTION_DOWN) {
                        if (mIsToolTip == true && (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS || event.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE)) {
                            if ((toolTypeAction == 2) || (toolTypeAction == 8)) {
                                mHoverPointer.setPointerDrawable(null);
                                Log.d("SpenInfinityInView", "onTouchEvent - tooltip hoverPointer null");
                            }
                        }
                    }
                    onTouchRecognition(event, toolTypeAction);


					// While a page drag is running, ACTION_UP is not passed to native. All other
					// actions still are.
					if( mPageDragHandler.isWorking() == false || action != MotionEvent.ACTION_UP ) {
                        if( DBG ) {
                            printTrace(event);
                        }
                        Native_onTouch(nativeCanvas, event, event.getToolType(0));
					}

                    if (mIsStrokeDrawing) {
                        if (mSpenHapticSound != null) {
                            // Haptics get the unshifted coordinates. The shift is undone again
                            // afterwards so that the touch listener below still sees view-local
                            // values.
                            event.offsetLocation(mScreenStartX, mScreenStartY);
                            mSpenHapticSound.onTouchHaptic(event, toolTypeAction);
                            event.offsetLocation(-mScreenStartX, -mScreenStartY);
                        }
                        onTouchAutoRecognition(event, toolTypeAction);
                    } else {
                        Log.i("SpenInfinityInView", "onTouchEvent - mIsStrokeDrawing:false");
                    }

                    long t3 = SystemClock.uptimeMillis();

                    if (mTouchListener != null && mTouchListener.onTouch(mView, event)) {
                        long t4 = SystemClock.uptimeMillis();
                        mTouchProcessingTime = SystemClock.uptimeMillis() - t1;
                        Log.v("SpenInfinityInView", "Performance touch process end total = " + (SystemClock.uptimeMillis() - t1) + " ms pretouch = " + (t2 - t1) + " ms SpenInfinityView = " + (t3 - t2) + " ms posttouch = " + (t4 - t3) + " ms action = " + action);
                    } else {
                        long t4 = SystemClock.uptimeMillis();
                        mTouchProcessingTime = SystemClock.uptimeMillis() - t1;
                        Log.v("SpenInfinityInView", "Performance touch process end total = " + (SystemClock.uptimeMillis() - t1) + " ms pretouch = " + (t2 - t1) + " ms SpenInfinityView = " + (t3 - t2) + " ms posttouch = " + (t4 - t3) + " ms action = " + action);
                    }
                }
			}
		}
		// The event is always reported as handled, including when nothing is ready.
		return true;
	}

	private boolean onTextCueButtonDown(MotionEvent event, int toolTypeAction) {
		boolean isTouchCue = false;

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (toolTypeAction == 7) {
				// The event has not been offset yet on this path, so the screen start is
				// subtracted here without changing the event.
				RectF tempRect = new RectF(0, 0, event.getX() - mScreenStartX,
						event.getY() - mScreenStartY);
				SpenEngineUtil.absoluteCoordinate(tempRect, tempRect, mDeltaX, mDeltaY, mRatio);
				PointF point = new PointF(tempRect.right, tempRect.bottom);

				SpenObjectShape objectText = null;
				if (mPageDoc != null) {
					objectText = (SpenObjectShape) mPageDoc.findTopObjectAtPosition(66, point.x, point.y);
				}

				if (objectText == null) {
					return false;
				}

				if (mControl != null && mControl instanceof SpenTextBoxInterface &&
						mControl.getObjectBase().equals(objectText) &&
						((SpenTextBoxInterface) mControl).isEditable()) {
					return false;
				}

				PointF inPoint = new PointF(point.x, point.y);
				float rotate = objectText.getRotation();

				RectF objectRect = new RectF();
				SpenEngineUtil.getTextRegionRect(objectText, objectRect);

				if (rotate != 0) {
					// The touch point is rotated back by the inverse angle around the text region
					// centre before the corner test.
					inPoint = SpenControlUtil.getRotatePoint((int) inPoint.x, (int) inPoint.y,
							objectRect.centerX(), objectRect.centerY(), 360f - objectText.getRotation());
				}

				inPoint.offset(-objectRect.left, -objectRect.top);

				//CHECK : text more cue
				if (mTextMeasure == null) {
					mTextMeasure = new SpenTextMeasure();
				}
				mTextMeasure.setObjectText(objectText);

				float minHeight = mTextMeasure.getMinHeight();

				int baseRatio;
				if (mDisplayInfo.width < mDisplayInfo.height) {
					baseRatio = mDisplayInfo.width;
				} else {
					baseRatio = mDisplayInfo.height;
				}

				if (minHeight > objectRect.height()) {
					// The "more" cue is the bottom-right corner of the text region. Its size is 5
					// dp plus 54/1280 of the shorter screen side. For example, with density 3 and
					// a 1080 shorter side, it is 15 + 45.5625 ≈ 60.6 px in each direction. The cue
					// is only checked when the text needs more height than the region has.
					if (inPoint.x > objectRect.width() - (5 * mDisplayInfo.density) - (baseRatio * 54 / 1280f) &&
							inPoint.x <= objectRect.width() &&
							inPoint.y > objectRect.height() - (5 * mDisplayInfo.density) - (baseRatio * 54 / 1280f) &&
							inPoint.y <= objectRect.height()) {

						if (objectText.getType() == 2) {
							if (mTextChangeListener != null) {
								mTextChangeListener.onMoreButtonDown((SpenObjectTextBox) objectText);
								isTouchCue = true;
							}
						} else if (objectText.getType() == 7) {
							if (mShapeChangeListener != null) {
								mShapeChangeListener.onTextMoreButtonDown(objectText);
								isTouchCue = true;
							}
						}
					}
				}

				// The measure object is released after each cue check. The hover path creates a
				// new one when needed.
				try {
					mTextMeasure.finalize();
				} catch (Throwable throwable) {
					Log.d("SpenInfinityInView", "text measure finalize fail");
				}
				mTextMeasure = null;
			}
        }
		return isTouchCue;
	}

	@Override
	public void setAutoRecognition(boolean isSet) {
		mbAutoRecogniztion = isSet;
	}

	@Override
	public void stopAnimation() {
		if (mAutoRecognizer != null && mIsMorphing) {
			mAutoRecognizer.stop();
		}
	}

}
