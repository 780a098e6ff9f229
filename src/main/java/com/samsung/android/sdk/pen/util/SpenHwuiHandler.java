/*
 * Hands a native GL draw functor to the platform's hardware renderer through reflection, using int
 * handles below Lollipop and long handles from it on. The static isHWUISupported() resolves shared
 * Method handles from mReflectionMap and has to succeed first, since the instance methods call
 * those handles without checking them. construct() records the view, its thread and the handle,
 * and looks for the view's window root, which canInvoke() can also fetch later. After that, the
 * functor is either registered on a frame's canvas or run at once through the root, and close()
 * drops the per-instance references.
 */
package com.samsung.android.sdk.pen.util;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class SpenHwuiHandler {
    private static final String TAG = "SpenHwuiHandler";

    private static final String WINDOW_MANAGER_GLOBAL_CLASS = "android.view.WindowManagerGlobal";

    private static final String VIEW_ROOT_IMPL_CLASS  = "android.view.ViewRootImpl";

    /**
     * Native handle of the GL functor, cast to int before L and passed as long from L on.
     */
    private long mNativeDrawGLFunctor;
    /**
     * Root object of the view's window, set by createInvoke() or lazily by canInvoke(); null until
     * one of them finds it.
     */
    private Object mViewRootImpl = null;
    private View mView = null;
    /**
     * Id of the thread that called construct(); draw() compares against it to choose between
     * invalidate() and postInvalidate().
     */
    private long mThreadId = 0;

    public boolean construct(View view, long nativeDrawGLFunctor) {
        mView = view;
        mThreadId = Thread.currentThread().getId();
        mNativeDrawGLFunctor = nativeDrawGLFunctor;
        // createInvoke() can leave mViewRootImpl null when no registered window holds the view's
        // root yet; setGLDrawCallback() and canInvoke() retry the lookup later.
        if (!createInvoke()) {
            return false;
        }
        return true;
    }

    /**
     * Takes the canvas of a frame being drawn and hands it the functor through the draw method
     * chosen by isHWUISupported(); a failure of that call is only logged, and the method still
     * returns true.
     */
    public boolean setGLDrawCallback(Canvas canvas) {
        try {
            // The argument type must match the parameter type resolved in
            // findHWUICallbackMethods(), int below L and long from L on, or the reflective call
            // rejects it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // below L the functor handle is passed as int
                mCallDrawGLFunctionMethod.invoke(canvas, (int)mNativeDrawGLFunctor);
            } else {
                // from L on the functor handle is passed as long
                mCallDrawGLFunctionMethod.invoke(canvas, (long)mNativeDrawGLFunctor);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        // A root that was missing at construct time is fetched here through canInvoke() now that
        // drawing has started; failure is only logged.
        if (mViewRootImpl == null) {
            Log.d(TAG, "mViewRootImpl = null. Force to initialize mViewRootImpl");
            if (!canInvoke()) {
                Log.e(TAG, "Something wrong. ViewRootImpl should be already accessible");
            }
        }
        return true;
    }

    public void draw(RectF rect) {
        // invalidate() is called directly only on the thread that set up the handler; from any
        // other thread postInvalidate() queues the request instead.
        if (mThreadId == Thread.currentThread().getId()) {
            mView.invalidate();
        } else {
            mView.postInvalidate();
        }
    } // draw

    /**
     * Reports whether invoke() can run: fetches mViewRootImpl through View.getViewRootImpl() while
     * it is null, and below L also resolves the renderer fields and GLES20Canvas functor methods;
     * reflection errors become a RuntimeException rather than false.
     */
    public boolean canInvoke() {
        if (mView == null) return false;
        try {
            if(mViewRootImpl == null) {
                mViewRootImpl = mGetViewRootImplMethod.invoke(mView);
            }
        } catch (Exception e) {
            throw new RuntimeException("Invalid reflection", e);
        }
        // No root means the view's window isn't reachable yet, so nothing else is checked.
        if (mViewRootImpl == null) {
            return false;
        }
        // These fields and methods are static, so the first instance to get here resolves them for
        // every later instance; each is looked up only while it is still null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                if (mAttachInfoField == null) {
                    Class class_ViewRootImpl = Class.forName(VIEW_ROOT_IMPL_CLASS);
                    mAttachInfoField = class_ViewRootImpl.getDeclaredField("mAttachInfo");
                    mAttachInfoField.setAccessible(true);
                }
                if (mHardwareRendererField == null) {
                    Class class_AttachInfo = Class.forName("android.view.View$AttachInfo");
                    mHardwareRendererField = class_AttachInfo.getDeclaredField("mHardwareRenderer");
                    mHardwareRendererField.setAccessible(true);
                }
                if (mCanvasField == null) {
                    Class class_Canvas = Class.forName("android.view.HardwareRenderer$GlRenderer");
                    mCanvasField = class_Canvas.getDeclaredField("mCanvas");
                    mCanvasField.setAccessible(true);
                }
                Class class_GlCanvas = Class.forName("android.view.GLES20Canvas");
                if (mAttachFunctor == null) {
                    mAttachFunctor = class_GlCanvas.getMethod("attachFunctor", int.class);
                }
                if (mInvokeFunctors == null) {
                    mInvokeFunctors = class_GlCanvas.getMethod("invokeFunctors", Rect.class);
                }
                if (mDetachFunctor == null) {
                    mDetachFunctor = class_GlCanvas.getMethod("detachFunctor", int.class);
                }
            } catch (Exception e) {
                throw new RuntimeException("Invalid reflection", e);
            }
            return (mAttachInfoField != null &&
                        mHardwareRendererField != null && mCanvasField!=null &&
                        mAttachFunctor != null && mInvokeFunctors != null &&
                        mDetachFunctor != null);
        }
        return true;
    }

    /**
     * Runs the functor at once instead of waiting for the next frame. Returns false only when
     * canInvoke() fails or the attach info or hardware renderer is missing; any reflection error
     * propagates as a RuntimeException.
     */
    public boolean invoke() {
        Log.i(TAG, "invoke()");
        boolean isInvoked = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // HwuiFunctor under L
            try {
                if(canInvoke()) {
                    // Path below L: ViewRootImpl.mAttachInfo, then its mHardwareRenderer, then the
                    // renderer's mCanvas; a null attach info is handled like a missing renderer.
                    Object attachInfo = mAttachInfoField.get(mViewRootImpl);
                    Object hardwareRenderer = attachInfo != null ? mHardwareRendererField.get(attachInfo) : null;
                    if (hardwareRenderer != null) {
                        Canvas canvas = (Canvas)mCanvasField.get(hardwareRenderer);
                        // Attach, invoke and detach must run in this order: the functor runs only
                        // while attached, and detaching right after limits the attachment to this
                        // call.
                        mAttachFunctor.invoke(canvas, (int)mNativeDrawGLFunctor);
                        // An empty Rect is passed as the dirty-area argument.
                        Rect dirty = new Rect();
                        mInvokeFunctors.invoke(canvas, dirty);
                        mDetachFunctor.invoke(canvas, (int)mNativeDrawGLFunctor);
                        isInvoked = true;
                    } else {
                        Log.e(TAG, "failed to Invoke hwuiFunctor: hardwareRenderer == null");
                    }
                } else {
                    Log.e(TAG, "failed to Invoke hwuiFunctor under L");
                }
            } catch (Exception e) {
                throw new RuntimeException("Invalid reflection", e);
            }
        } else {
            // HwuiFunctor over L
            try {
                if(canInvoke()) {
                    // From L on a single ViewRootImpl.invokeFunctor call runs the functor, with
                    // the handle as long and true as its boolean argument.
                    mInvokeFunctor.invoke(mViewRootImpl, mNativeDrawGLFunctor, true);
                    isInvoked = true;
                } else {
                    Log.e(TAG, "failed to Invoke hwuiFunctor: viewRootImpl == null");
                }
            } catch (Exception e) {
                throw new RuntimeException("Invalid reflection", e);
            }
        }
        return isInvoked;
    }

    /**
     * Static handles shared by all instances, filled only by findHWUICallbackMethods().
     */
    private static Method mGetViewRootImplMethod;
    private static Method mCallDrawGLFunctionMethod = null;
    private static Method mInvokeFunctor = null;

    /**
     * Class and method name pairs tried top to bottom by isHWUISupported(); the first row whose
     * draw method resolves stops the search, so row order sets priority.
     */
    private static final String[][] mReflectionMap = {
            {"android.view.DisplayListCanvas", "callDrawGLFunction2"},
            {"android.view.GLES20Canvas", "callDrawGLFunction"},
            {"android.view.GLES20Canvas", "callDrawGLFunction2"},
    };

    /**
     * Below-L reflection handles, filled lazily by canInvoke() and reused afterwards.
     */
    private static Field mCanvasField = null;
    private static Field mAttachInfoField = null;
    private static Field mHardwareRendererField = null;
    private static Method mAttachFunctor = null;
    private static Method mInvokeFunctors = null;
    private static Method mDetachFunctor = null;

    /**
     * Takes the registered window root whose view is mView's root view. No match leaves
     * mViewRootImpl null and only a warning is logged.
     */
    private boolean createInvoke() {
        try {
            // Reads the window list kept by the WindowManagerGlobal singleton through its private
            // mRoots field.
            Class class_WindowManagerGlobal = Class.forName(WINDOW_MANAGER_GLOBAL_CLASS);
            Method mGetInstance = class_WindowManagerGlobal.getMethod("getInstance");

            Field mRoots = class_WindowManagerGlobal.getDeclaredField("mRoots");
            mRoots.setAccessible(true);

            Object windowManagerGlobal = mGetInstance.invoke(null);
            ArrayList<Object> roots = (ArrayList<Object>)mRoots.get(windowManagerGlobal);

            Object viewRootImpl = null;
            if (!roots.isEmpty()) {
                Method getView = Class.forName(VIEW_ROOT_IMPL_CLASS).getMethod("getView");
                View rootView = mView.getRootView();
                // Roots are matched by identity of getView() against mView's root view; for
                // example, with roots A and B where mView sits under B's view, B is taken. An
                // empty list skips the search.
                for (Object root : roots) {
                    if (getView.invoke(root) == rootView) {
                        viewRootImpl = root;
                        break;
                    }
                }
            }
            if (null == viewRootImpl) {
                Log.w(TAG,
                        "ViewRootImpl is not initialized yet. Calls to invoke() before first draw is dangerous!!!.");
            }
            // Assigned even when null, so calling construct again replaces any earlier root.
            mViewRootImpl = viewRootImpl;

        } catch (ClassNotFoundException e) {
            Log.e(TAG, "createImvoke - ClassNotFoundException");
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "createImvoke - NoSuchMethodException");
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "createImvoke - NoSuchFieldException");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            Log.e(TAG, "createImvoke - InvocationTargetException");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Log.e(TAG, "createImvoke - IllegalAccessException");
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Tries one mReflectionMap row: resolves the draw method with an int or long parameter by SDK
     * level, then View.getViewRootImpl() and ViewRootImpl.invokeFunctor(long, boolean). The draw
     * method is assigned first, so a failure in the later lookups still counts the row as found
     * while it can leave mGetViewRootImplMethod or mInvokeFunctor null.
     */
    private static boolean findHWUICallbackMethods(String WindowRenderImpl, String drawGLMethodName) {
        boolean result = true;
        try {
            Class class_WindowRenderImpl = Class.forName(WindowRenderImpl);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mCallDrawGLFunctionMethod = class_WindowRenderImpl.getMethod(drawGLMethodName,
                        int.class);
            } else {
                mCallDrawGLFunctionMethod = class_WindowRenderImpl.getMethod(drawGLMethodName,
                        long.class);
            }

            Class classViewRoot= Class.forName(VIEW_ROOT_IMPL_CLASS);
            mGetViewRootImplMethod = View.class.getMethod("getViewRootImpl");
            mInvokeFunctor = classViewRoot.getMethod("invokeFunctor",long.class,boolean.class);
        }   catch (ClassNotFoundException e) {
            Log.e(TAG, "ClassNotFoundException; couldn't find class: " + WindowRenderImpl);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "NoSuchMethodException; in " + WindowRenderImpl + "there is no method: " + drawGLMethodName);
        }

        // success depends only on whether a draw GL function has been found
        if (mCallDrawGLFunctionMethod == null) {
            result = false;
        }
        return result;
    }
    /**
     * Lookups run only while either required handle is null, so after one success later calls
     * return true without reflection. For example, if the first row's class is missing,
     * ClassNotFoundException leaves the draw method null and the second row is tried.
     */
    public static boolean isHWUISupported() {
        boolean result = true;
        if (mGetViewRootImplMethod == null || mCallDrawGLFunctionMethod == null) {
            boolean ck;
            for (int i = 0; i < mReflectionMap.length; i++) {
                Log.d(TAG, "hwui check: " + mReflectionMap[i][0] + "::" + mReflectionMap[i][1]);
                ck = findHWUICallbackMethods(mReflectionMap[i][0], mReflectionMap[i][1]);
                if (ck) {
                    Log.i(TAG, "FINDED hwui: " + mReflectionMap[i][0] + "::" + mReflectionMap[i][1]);
                    break;
                }
            }
            // Support needs both the draw method and getViewRootImpl, and a row can count as found
            // with the draw method alone, so both are checked again here.
            if(mGetViewRootImplMethod == null || mCallDrawGLFunctionMethod == null){
                result = false;
            }
        }
        return result;
    } // isHWUISupported

    /**
     * Only per-instance references are cleared; the static reflection handles stay for other
     * instances.
     */
    public void close() {
        Log.d(TAG, "close");
        mView = null;
        if (null != mViewRootImpl) {
            mViewRootImpl = null;
        }
    } // close
} // SpenHwuiHandler
