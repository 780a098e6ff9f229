package com.samsung.android.sdk.pen.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.document.SpenPaintingDoc;

/**
 * Thin facade: every public call is forwarded to mInPaintingView (its type name as written in the
 * field declaration), which is picked once in construct(). Each method checks for null first, so
 * callers get 0, false or null instead of an exception when no inner view exists.
 */
public class SpenPaintingView extends View implements SpenPaintingViewInterface{
	private static final String			TAG					= "SpenPaintingView";
	/**
	 * Assigned only in construct(), which every constructor calls, and never reset to null in this
	 * class. The null checks below therefore guard only against construct() not having run.
	 */
	private SpenInPaintingViewInterface	mSpenInPaintingView	= null;

	/**
	 * Zoom ratio step.
	 */
	private final float					ZOOM_RATIO_STEP		= 0.05f;

	/**
	 * Pan scroll step.
	 */
	private final float					PAN_SCROLL_STEP		= 5.0f;

	/**
	 * The capture flags are separate bits so they can be OR-ed into the type argument of
	 * capturePage. Stroke, text box and image use the low bits (0x1, 0x10, 0x100) and stay
	 * private; callers reach them only through CAPTURE_FOREGROUND_ALL.
	 */
	private static final int			CAPTURE_STROKE		= 0x00000001;
	private static final int			CAPTURE_TEXTBOX		= 0x00000010;
	private static final int			CAPTURE_IMAGE		= 0x00000100;

	/** Value for capturePage to capture background color. */
	public static final int				CAPTURE_BACKGROUND_COLOR	= 0x10000000;

	/** Value for capturePage to capture background image. */
	public static final int				CAPTURE_BACKGROUND_IMAGE	= 0x01000000;
	
	/** Value for capturePage to capture foreground which includes stroke,  
	 *  text box and inserted image.*/
	public static final int 			CAPTURE_FOREGROUND_ALL 	= CAPTURE_STROKE | CAPTURE_IMAGE | CAPTURE_TEXTBOX;
	
	/** Value for capturePage capturing whole view including background and foreground. */
	public static final int 			CAPTURE_ALL				= CAPTURE_BACKGROUND_IMAGE | CAPTURE_BACKGROUND_COLOR 
																	| CAPTURE_FOREGROUND_ALL;

	/**
	 * Default constructor
	 */
	public SpenPaintingView(Context context) {
		// Each constructor lets View initialise first and then calls construct(). The inner view
		// is handed this, so it must not be created before the View superclass has finished.
		super(context);
		construct(context);
	}
	
	/**
	 * Default constructor
	 */
	public SpenPaintingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		construct(context);
	}
	
	/**
	 * Default constructor
	 */
	public SpenPaintingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		construct(context);
	}
	
	/**
	 * Constructs the inner view, using the HWUI implementation if the device supports it.
	 * 
	 * @param context Context of the view.
	 */
	private void construct(Context context){
		Log.d(TAG, "construct");
		if(SpenHwuiInPaintingView.isSupported()){
			mSpenInPaintingView = new SpenHwuiInPaintingView(context, this);
		}else{
			mSpenInPaintingView = new SpenInPaintingView(context, this);
		}
	}
	
	/**
	 * Closes the view.
	 */
	@Override
	public void close() {
		if(mSpenInPaintingView != null){
			mSpenInPaintingView.close();
		}
	}

	/**
	 * Sets the information of pen that draws objects.
	 * @param settingInfo {@link com.samsung.android.sdk.pen.SpenSettingPenInfo} class containing information of pen.
	 */
	@Override
	public void setPenSettingInfo(SpenSettingPenInfo settingInfo) {
		if(mSpenInPaintingView != null){
			mSpenInPaintingView.setPenSettingInfo(settingInfo);
		}
	}
	
	/**
	 * Gets the information of pen that is being used.
	 * @return The information of pen.
	 */
	@Override
	public SpenSettingPenInfo getPenSettingInfo() {
		// Returns null, not a default info object, when there is no inner view. Callers must
		// handle null.
		if(mSpenInPaintingView == null){
			return null;
		}
		
		return mSpenInPaintingView.getPenSettingInfo();
	}
	
	/**
	 * Sets the ToolType and the action.
	 * @param type One of following types.
	 *  <li>{@link android.view.MotionEvent#TOOL_TYPE_FINGER}</li>
	 *  <li>{@link android.view.MotionEvent#TOOL_TYPE_STYLUS}</li>
	 *  <li>{@link android.view.MotionEvent#TOOL_TYPE_ERASER}</li>
	 * @param action The action to set.
	 */
	@Override
	public void setToolTypeAction(int type, int action) {
		if(mSpenInPaintingView != null){
			mSpenInPaintingView.setToolTypeAction(type, action);
		}
	}

	/**
	 * Gets the action of type.
	 * @param type One of followings.
	 *  <li>{@link android.view.MotionEvent#TOOL_TYPE_FINGER}</li>
	 *  <li>{@link android.view.MotionEvent#TOOL_TYPE_STYLUS}</li>
	 *  <li>{@link android.view.MotionEvent#TOOL_TYPE_ERASER}</li>
	 *
	 */
	@Override
	public int getToolTypeAction(int type) {
		if(mSpenInPaintingView == null){
			// 0 is returned when there is no inner view, so 0 cannot be told apart from a real
			// action value of 0.
			return 0;
		}
		return mSpenInPaintingView.getToolTypeAction(type);
	}

	/**
	 * Gets canvas width.
	 * @return The canvas width.
	 */
	public int getCanvasWidth(){
		if(mSpenInPaintingView == null){
			return 0;
		}
		
		return mSpenInPaintingView.getCanvasWidth();
	}
	
	/**
	 * Gets canvas height.
	 * @return The canvas height.
	 */
	public int getCanvasHeight(){
		if(mSpenInPaintingView == null){
			return 0;
		}
		
		return mSpenInPaintingView.getCanvasHeight();
	}

	/**
	 * Closes the spen control.
	 */
	public void closeControl(){
		if(mSpenInPaintingView != null){
			mSpenInPaintingView.closeControl();
		}
	}

	/**
	 * Sets the listener for detecting change in the background color.
	 * @param caller An object calling the listener.
	 * @param listener SpenBackgroundColorChangeListener to set.
	 */
	public void setBackgroundColorChangeListener(Object caller, SpenSettingViewPenInterface.SpenBackgroundColorChangeListener listener){
		if(mSpenInPaintingView != null){
			mSpenInPaintingView.setBackgroundColorChangeListener(caller, listener);
		}
	}
	
	/**
	 * Sets {@link SpenPaintingDoc} to {@link SpenPaintingViewInterface}.
	 * @param paintingDoc SpenPaintingDoc to set.
	 * @param mustUpdate Set true if view's canvas must be updated.
	 * @return Returns true if success to set SpenPaintingDoc, otherwise returns false.
	 */
	@Override
	public boolean setPaintingDoc(SpenPaintingDoc paintingDoc, boolean mustUpdate) {
		if(mSpenInPaintingView == null){
			return false;
		}
		
		return mSpenInPaintingView.setPaintingDoc(paintingDoc, mustUpdate);
	}

	/**
	 * Sets whether the screen can be zoomed.
	 * @param zoomable Whether the component is zoomable.
	 */
	public void setZoomable(boolean zoomable) {
		if(mSpenInPaintingView != null){
			mSpenInPaintingView.setZoomable(zoomable);
		}
	}
	
	/**
	 * Gets whether the component is zoomable.
	 * @return Whether the component zoom-in or zoom-out the screen.
	 */
	public boolean isZoomable() {
		if(mSpenInPaintingView == null){
			return false;
		}
		
		return mSpenInPaintingView.isZoomable();
	}
	
	/**
	 * Sets the zoom of the screen.
	 * @param scaleX Horizontal center position of the screen
	 * @param scaleY Vertical center position of the screen
	 * @param zoomRatio Zoom ratio of the screen
	 */
	public void setZoom(float scaleX, float scaleY, float zoomRatio) {
		if(mSpenInPaintingView != null){
			mSpenInPaintingView.setZoom(scaleX, scaleY, zoomRatio);
		}
	}
	
	/**
	 * Gets the current zoom ratio of the screen.
	 * @return The current zoom ratio, or 0 if the view is not initialized.
	 */
	public float getZoomRatio() {
		if(mSpenInPaintingView == null){
			// 0 here means no inner view; no real zoom ratio is expected to be 0.
			return 0;
		}
		
		return mSpenInPaintingView.getZoomRatio();
	}
	
	/**
	 * Sets maximum value of the screen zoom-in.
	 * @param ratio Maximum zoom-in value.
	 * @return Returns true if success, otherwise returns false.
	 */
	public boolean setMaxZoomRatio(float ratio) {
		if(mSpenInPaintingView == null){
			return false;
		}
		
		return mSpenInPaintingView.setMaxZoomRatio(ratio);
	}
	
	/**
	 * Gets maximum value of the screen zoom-in.
	 * @return Maximum zoom-in value.
	 */
	public float getMaxZoomRatio() {
		if(mSpenInPaintingView == null){
			return 0;
		}
		
		return mSpenInPaintingView.getMaxZoomRatio();
	}
	
	/**
	 * Sets minimum value of the screen zoom-out.
	 * @param ratio Minimum zoom-out value.
	 * @return Returns true if success, otherwise returns false.
	 */
	public boolean setMinZoomRatio(float ratio) {
		if(mSpenInPaintingView == null){
			return false;
		}
		
		return mSpenInPaintingView.setMinZoomRatio(ratio);
	}
	
	/**
	 * Gets minimum value of the screen zoom-out.
	 * @return Minimum zoom-out value.
	 */
	public float getMinZoomRatio() {
		if(mSpenInPaintingView == null){
			return 0;
		}
		
		return mSpenInPaintingView.getMinZoomRatio();
	}
	
	/**
	 * Moves the screen.
	 * @param pointF Position
	 */
	public void setPan(PointF pointF) {
		if(mSpenInPaintingView != null){
			mSpenInPaintingView.setPan(pointF);
		}
	}

	/**
	 * Gets a current position of the screen.
	 * @return A position of the screen, or null if the view is not initialized.
	 * @see #setPan(PointF)
	 */
	public PointF getPan() {
		if(mSpenInPaintingView == null){
			return null;
		}
		
		return mSpenInPaintingView.getPan();
	}
	
	/**
	 * Sets the background color except for view's canvas. @n
	 * For example, if the screen is zoomed out, you can see canvas space and background color as well.
	 * @param color Background color to set.
	 */
	public void setBlankColor(int color) {
		if(mSpenInPaintingView != null){
			mSpenInPaintingView.setBlankColor(color);
		}
	}

	/**
	 * Gets a background color except for view's canvas.
	 * @return Background color.
	 * @see #setBlankColor(int)
	 */
	public int getBlankColor() {
		if(mSpenInPaintingView == null){
			return 0;
		}
		
		return mSpenInPaintingView.getBlankColor();
	}
	
	/**
	 * Sets the listener for detecting changes to pen setting.  
	 * @param listener SpenPenChangeListener to set.
	 */
	public void setPenChangeListener(SpenPenChangeListener listener) {
		if(mSpenInPaintingView != null){
			mSpenInPaintingView.setPenChangeListener(listener);
		}
	}
	
	/**
	 * Lint is silenced because the event goes to the inner view rather than through performClick.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// super.onTouchEvent still runs first so View's own touch handling is kept. Its result is
		// ignored: the return value comes only from the inner view, or is false when there is
		// none.
		super.onTouchEvent(event);
		
		if(mSpenInPaintingView == null){
			return false;
		}
		return mSpenInPaintingView.onTouchEvent(event);
	}

	/**
	 * Each lifecycle callback calls super first and then forwards the same arguments, so the inner
	 * view sees the layout after View has applied it.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom){
		super.onLayout(changed, left, top, right, bottom);
	
		if(mSpenInPaintingView != null){
			mSpenInPaintingView.onLayout(changed, left, top, right, bottom);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		if(mSpenInPaintingView != null){
			mSpenInPaintingView.onAttachedToWindow();
		}
	}
	
	/**
	 * super runs before the inner view is told about the detach. The inner view therefore handles
	 * the detach after View's own detach work is done.
	 */
	@Override
	protected void onDetachedFromWindow() {
		Log.d(TAG, " onDetachedFromWindow()");
		super.onDetachedFromWindow();
		
		if(mSpenInPaintingView != null){
			mSpenInPaintingView.onDetachedFromWindow();
		}
	}

	/**
	 * Update canvas view.
	 */
	@Override
	public void update() {
		if(mSpenInPaintingView != null){
			mSpenInPaintingView.update();
		}
	}

	/**
	 * Update canvas view when undo is triggered.
	 */
	@Override
	public void updateUndo(SpenPaintingDoc.HistoryUpdateInfo[] userDataList) {
		if(mSpenInPaintingView != null){
			mSpenInPaintingView.updateUndo(userDataList);
		}
	}

	/**
	 * Update canvas view when redo is triggered.
	 */
	@Override
	public void updateRedo(SpenPaintingDoc.HistoryUpdateInfo[] userDataList) {
		if(mSpenInPaintingView != null){
			mSpenInPaintingView.updateRedo(userDataList);
		}
	}

	/**
	 * The background setters are overridden and not passed to super. View's own background is left
	 * unchanged, and the inner view decides how the background is shown; with no inner view the
	 * call does nothing.
	 */
	@Deprecated
	@Override
	public void setBackground(Drawable background) {
		if(mSpenInPaintingView != null){
			mSpenInPaintingView.setBackground(background);
		}
	}

	@Deprecated
	@Override
	public void setBackgroundDrawable(Drawable background) {
		if(mSpenInPaintingView != null){
			mSpenInPaintingView.setBackgroundDrawable(background);
		}
	}

	@Deprecated
	@Override
	public void setBackgroundColor(int color) {
		if(mSpenInPaintingView != null){
			mSpenInPaintingView.setBackgroundColor(color);
		}
	}

	@Deprecated
	@Override
	public void setBackgroundResource(int resid) {
		if(mSpenInPaintingView != null){
			mSpenInPaintingView.setBackgroundResource(resid);
		}
	}

	@Override
	public void setPreTouchListener(SpenTouchListener touch) {
		if(mSpenInPaintingView != null){
			mSpenInPaintingView.setPreTouchListener(touch);
		}
	}
	
	@Override
	public void setTouchListener(SpenTouchListener touch) {
		if(mSpenInPaintingView != null){
			mSpenInPaintingView.setTouchListener(touch);
		}
	}
	
	/**
	 * type is a bit mask built from the CAPTURE_* constants, for example CAPTURE_ALL = 0x11000111.
	 * Returns null when there is no inner view.
	 */
	@Override
	public Bitmap capturePage(float retScaleRatio, int type) {
		if(mSpenInPaintingView == null){
			return null;
		}
		
		return mSpenInPaintingView.capturePage(retScaleRatio, type);
	}

	/**
	 * Captures the current view as a bitmap.
	 * @param includeBlank Whether to include the blank area.
	 * @return Bitmap of current screen. Returns null if the view is not initialized. 
	 */
	public Bitmap captureCurrentView(boolean includeBlank) {
		if(mSpenInPaintingView == null){
			return null;
		}
		
		return mSpenInPaintingView.captureCurrentView(includeBlank);
	}

	@Override
	public Bitmap captureLayer(float retScaleRatio, int layerId) {
		if(mSpenInPaintingView == null){
			return null;
		}
		
		return mSpenInPaintingView.captureLayer(retScaleRatio, layerId);
	}
	
	/**
	 * Sets transparent background image.
	 * @param bitmap Bitmap image to set.
	 * @param wrapping Wrapping mode of the image.
	 * @return Returns true if success to set.
	 */
	@Override
	public boolean setTransparentBackgroundImage(Bitmap bitmap, int wrapping) {
		if(mSpenInPaintingView == null){
			return false;
		}
		
		return mSpenInPaintingView.setTransparentBackgroundImage(bitmap, wrapping);
	}

	/**
	 * Sets background color for transparent background.
	 * @param transparent Set whether to set transparent background.
	 * @param color Background color.
	 * @return Returns true if success to set true, otherwise returns false.
	 */
	@Override
	public boolean setTransparentBackgroundColor(boolean transparent, int color) {
		if(mSpenInPaintingView == null){
			return false;
		}
		
		return mSpenInPaintingView.setTransparentBackgroundColor(transparent, color);
	}

	/**
	 * Sets background image bitmap.
	 * @param layerId Layer id.
	 * @param bitmap Bitmap image to set.
	 * @param wrapping Method to wrap image size.
	 * @return Returns true if success.
	 */
	@Override
	public boolean setLayerBackgroundBitmap(int layerId, Bitmap bitmap, int wrapping) {
		if(mSpenInPaintingView == null){
			return false;
		}
		
		return mSpenInPaintingView.setLayerBackgroundBitmap(layerId, bitmap, wrapping);
	}

	/**
	 * This overload never touches the inner view and returns false in every case, whatever the
	 * arguments.
	 */
	@Override
	public boolean setLayerBitmap(int layer_id, Bitmap bitmap, int wrapping) {
		return false;
	}
	
	/**
	 * Sets whether the tooltip is shown.
	 * @param enable Set true to show a tooltip.
	 */
	public void setToolTipEnabled(boolean enable) {
		if(mSpenInPaintingView != null){
			mSpenInPaintingView.setToolTipEnabled(enable);
		}
	}
	
	/**
	 * Gets whether the tooltip is shown.
	 * @return true if tooltip is enabled, otherwise returns false.
	 */
	public boolean isToolTipEnabled() {
		if(mSpenInPaintingView == null){
			return false;
		}
		
		return mSpenInPaintingView.isToolTipEnabled();
	}
	
	/**
	 * Cancels the stroke that is currently being drawn.
	 */
	public void cancelStroke() {
		if(mSpenInPaintingView != null){
			mSpenInPaintingView.cancelStroke();
		}
	}
	
	/**
	 * Sets listener for detecting long press.
	 * @param l SpenLongPressListener to set.
	 */
	public void setLongPressListener(SpenLongPressListener l) {
		if(mSpenInPaintingView != null){
			mSpenInPaintingView.setLongPressListener(l);
		}
	}

	/**
	 * Sets listener for detecting zooming screen.
	 * @param l SpenZoomListener to set.
	 */
	public void setZoomListener(SpenZoomListener l){
		if(mSpenInPaintingView != null){
			mSpenInPaintingView.setZoomListener(l);
		}
	}
	
	/**
	 * Sets listener for detecting pen detached.
	 * @param listener SpenPenDetachmentListener to set.
	 */
	public void setPenDetachmentListener(SpenPenDetachmentListener listener) {
		if(mSpenInPaintingView != null){
			mSpenInPaintingView.setPenDetachmentListener(listener);
		}
	}
	
	/**
	 * Sets whether to force the view to be stretched to the given size.
	 * @param stretch Forces to stretch view size.
	 * @param width Force to stretch view width.
	 * @param height Force to stretch view height.
	 * @return Returns true if success to stretch, otherwise returns false.
	 */
	public boolean setForceStretchView(boolean stretch, int width, int height){
		if(mSpenInPaintingView == null){
			return false;
		}
		
		return mSpenInPaintingView.setForceStretchView(stretch, width, height);
	}
	
	/**
	 * super.onDraw runs first. The inner view then draws onto the same Canvas, so its output lies
	 * on top of anything View drew.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(mSpenInPaintingView != null){
			mSpenInPaintingView.doDraw(canvas);
		}
	}

	/**
	 * super.onHoverEvent is not called, so hover handling comes only from the inner view. With no
	 * inner view the event is reported as not handled.
	 */
	@Override
	public boolean onHoverEvent(MotionEvent event) {
		if(mSpenInPaintingView == null){
			return false;
		}
		
		return mSpenInPaintingView.onHoverEvent(event);
	}
	
	/**
	 * Sets the information of eraser.
	 * @param eraserInfo SpenSettingEraserInfo instance containing eraser setting information that is being set to eraser.
	 */
	public void setEraserSettingInfo(SpenSettingEraserInfo eraserInfo) {
		if(mSpenInPaintingView != null){
			mSpenInPaintingView.setEraserSettingInfo(eraserInfo);
		}
	}
	
	/**
	 * Gets the information of eraser that is being used.
	 * @return The information of eraser.
	 */
	public SpenSettingEraserInfo getEraserSettingInfo() {
		if(mSpenInPaintingView == null){
			return null;
		}
		
		return mSpenInPaintingView.getEraserSettingInfo();
	}

	/**
	 * Sets the listener which is reported when {@link SpenPaintingDoc} is set by {@link #setPaintingDoc(SpenPaintingDoc, boolean)}.
	 * @param setPaintingDocListener SpenSetPaintingDocListener to set.
	 */	
	public void setSetPaintingDocListener(SpenSetPaintingDocListener setPaintingDocListener){
		if(mSpenInPaintingView != null){
			mSpenInPaintingView.setSetPaintingDocListener(setPaintingDocListener);
		}
	}
	
	/**
	 * Sets the listener for detecting change in the eraser setting.
	 * @param listener SpenEraserChangeListener to set.
	 */
	public void setEraserChangeListener(SpenEraserChangeListener listener){
		if(mSpenInPaintingView != null){
			mSpenInPaintingView.setEraserChangeListener(listener);
		}
	}

	/**
	 * @hide
	 */
	public void setZoomAnimationListener(SpenZoomAnimationListener zoomAnimationListener){
		if(mSpenInPaintingView != null){
			mSpenInPaintingView.setZoomAnimationListener(zoomAnimationListener);
		}
	}

	/**
	 * @hide
	 */
	public void setDoubleTapZoomable(boolean doubleTapZoomable){
		if(mSpenInPaintingView != null){
			mSpenInPaintingView.setDoubleTapZoomable(doubleTapZoomable);
		}
	}
	
	/**
	 * Starts replay.
	 */
	public boolean startReplay(){
		// The replay controls return false both when there is no inner view and when the inner
		// view reports failure.
		if(mSpenInPaintingView == null){
			return false;
		}
		
		return mSpenInPaintingView.startReplay();
	}
	
	/**
	 * Stops replay.
	 */
	public boolean stopReplay(){
		if(mSpenInPaintingView == null){
			return false;
		}
		
		return mSpenInPaintingView.stopReplay();
	}
	
	/**
	 * Pauses replay.
	 */
	public boolean pauseReplay(){
		if(mSpenInPaintingView == null){
			return false;
		}
		
		return mSpenInPaintingView.pauseReplay();
	}
	
	/**
	 * Resumes replay.
	 */
	public boolean resumeReplay(){
		if(mSpenInPaintingView == null){
			return false;
		}
		
		return mSpenInPaintingView.resumeReplay();
	}
	
	/**
	 * Gets replay state.
	 * @return Replay state. 0 is returned if the view is not initialized.
	 */
	public int getReplayState(){
		// 0 is returned when there is no inner view, so 0 cannot be told apart from a real replay
		// state of 0.
		if(mSpenInPaintingView == null){
			return 0;
		}
		
		return mSpenInPaintingView.getReplayState();
	}
	
	/**
	 * Sets replay speed.
	 * @param speed Replay speed.
	 */
	public boolean setReplaySpeed(int speed){
		if(mSpenInPaintingView == null){
			return false;
		}
		
		return mSpenInPaintingView.setReplaySpeed(speed);
	}
	
	/**
	 * Sets the replay position.
	 * @param time  The replay position.
	 */
	public boolean setReplayPosition(int time){
		if(mSpenInPaintingView == null){
			return false;
		}
		
		return mSpenInPaintingView.setReplayPosition(time);
	}
	
	/**
	 * Sets replay listener.
	 * @param listener SpenLayeredReplayListener listener to set.
	 */
	public void setReplayListener(SpenLayeredReplayListener listener){
		if(mSpenInPaintingView != null){
			mSpenInPaintingView.setReplayListener(listener);
		}
	}
	
	/**
	 * Gets the duration of the data recorded.
	 * @return Duration of the data recorded.
	 */
	public int getReplayDuration(){
		// 0 is returned when there is no inner view, which looks the same as a recording of zero
		// length.
		if(mSpenInPaintingView == null){
			return 0;
		}
		
		return mSpenInPaintingView.getReplayDuration();
	}
	
	/**
	 * Sets whether ruler is drawn on canvas.<br>
	 * @param enable true to set the ruler.
	 */
	public void setRulerEnabled(boolean enable) {
		if(mSpenInPaintingView != null){
			mSpenInPaintingView.setRulerEnabled(enable);
		}
	}
	
	/**
	 * Returns whether ruler is enabled to be drawn on canvas.<br>
	 * @return true if ruler is enabled, otherwise returns false.
	 */
	public boolean isRulerEnabled() {
		if(mSpenInPaintingView == null){
			return false;
		}
		
		return mSpenInPaintingView.isRulerEnabled();
	}

	/**
	 * Commits the stroke being drawn.<br>
	 * @hide
	 */
	public void commitStroke() {
		if(mSpenInPaintingView != null){
			mSpenInPaintingView.commitStroke();
		}
	}
	
	/**
	 * Sets layer background bitmap.<br>
	 * @param layerId Layer id to set background image.<br>
	 * @param bitmap Bitmap image to set as background image.<br>
	 * @param dstRectF Area of background image to show.<br>
	 * @param fullBitmapWidth Original image's width<br>
	 * @param fullBitmapHeight Original image's height
	 * @return Returns true if success.<br>
	 */
	public boolean setLayerBackgroundBitmap(int layerId, Bitmap bitmap, RectF dstRectF, int fullBitmapWidth, int fullBitmapHeight) {
		if(mSpenInPaintingView == null){
			return false;
		}
		
		return mSpenInPaintingView.setLayerBackgroundBitmap(layerId, bitmap, dstRectF, fullBitmapWidth, fullBitmapHeight);
	}
	
	/**
	 * Gets a bitmap of the given area on current screen.<br>
	 * @param rectF Area to capture.<br>
	 * @return Returns a bitmap of screen area.<br> Can be null if failed.
	 */
	public Bitmap captureRect(RectF rectF) {
		if(mSpenInPaintingView == null){
			return null;
		}
		
		return mSpenInPaintingView.captureRect(rectF);
	}
	
	/**
	 * Sets the listener for detecting selecting the color that user specified.<br>
	 * @param listener SpenColorPickerListener to set.<br>
	 */
	public void setColorPickerListener(SpenColorPickerListener listener){
		if(mSpenInPaintingView != null){
			mSpenInPaintingView.setColorPickerListener(listener);
		}
	}
	
	/**
	 * Gets areas which are enabled to be drawn on canvas.<br>
	 * @param left Value means blank space left.<br>
	 * @param top Value means blank space top.<br>
	 * @param right Value means blank space right.<br>
	 * @param bottom Value means blank space bottom.<br>
	 * @return RectF object containing areas which are enabled to be drawn.<br> 
	 * Returns null if failed.
	 */
	public RectF getValidRect(int left, int top, int right, int bottom) {
		if(mSpenInPaintingView == null){
			return null;
		}
		
		return mSpenInPaintingView.getValidRect(left, top, right, bottom);
	}
	
	/**
	 * Sets whether horizontal smart scrolling is enabled.<br>
	 * @param enable true to make horizontal smart scroll.<br>
	 * @param leftScrollRegion Region that scrolls to the left.<br>
	 * @param rightScrollRegion Region that scrolls to the right.<br>
	 * @param responseTime Response time of the scroll.<br>
	 * @param pixelPerSecond Scroll velocity.
	 */
	public void setHorizontalSmartScrollEnabled(boolean enable, Rect leftScrollRegion, Rect rightScrollRegion, int responseTime, int pixelPerSecond) {
		if(mSpenInPaintingView != null){
			mSpenInPaintingView.setHorizontalSmartScrollEnabled(enable, leftScrollRegion, rightScrollRegion, responseTime, pixelPerSecond);
		}
	}
	
	/**
	 * Gets whether horizontal smart scrolling is enabled.
	 * @return true if enabled.
	 */
	public boolean isHorizontalSmartScrollEnabled() {
		if(mSpenInPaintingView == null){
			return false;
		}
		
		return mSpenInPaintingView.isHorizontalSmartScrollEnabled();
	}
	
	/**
	 * Sets whether vertical smart scrolling is enabled.<br>
	 * @param enable true to make vertical smart scroll.<br>
	 * @param topScrollRegion Region that scrolls up.<br>
	 * @param bottomScrollRegion Region that scrolls down.<br>
	 * @param responseTime Response time of the scroll.<br>
	 * @param pixelPerSecond Scroll velocity.
	 */
	public void setVerticalSmartScrollEnabled(boolean enable, Rect topScrollRegion, Rect bottomScrollRegion, int responseTime, int pixelPerSecond) {
		if(mSpenInPaintingView != null){
			mSpenInPaintingView.setVerticalSmartScrollEnabled(enable, topScrollRegion, bottomScrollRegion, responseTime, pixelPerSecond);
		}
	}
	
	/**
	 * Gets whether vertical smart scrolling is enabled.
	 * @return true if enabled.
	 */
	public boolean isVerticalSmartScrollEnabled() {
		if(mSpenInPaintingView == null){
			return false;
		}
		
		return mSpenInPaintingView.isVerticalSmartScrollEnabled();
	}
	
	/**
	 * Mouse wheel zoom is not supported by this view; the call has no effect.<br>
	 * @param wheelZoomEnabled true to enable mouse wheel zoom.<br>
	 */
	public void setMouseWheelZoomEnabled(boolean wheelZoomEnabled){
		if(mSpenInPaintingView == null){
			
		}
	}
	
	/**
	 * @hide
	 */
	public void setPaperEnabled(boolean paperEnabled) {
		
	}
	
	/**
	 * @hide
	 */
	public boolean isPaperEnabled() {
		return false;
	}
}
