/*
 * Runs native scene recognition from Java. A recognizer is created on the native side, and
 * recognize hands it a scene, a vector of gesture strokes and a recognition context, then returns
 * the native boolean result. RecognitionMode maps mode names to integer values that are read from
 * the native library when the enum class is initialised. The four-argument recognize takes the
 * mode as a long; the three-argument form sends no mode. The native recognizer is freed by delete
 * or finalize only while this wrapper owns it.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class SceneRecognizer {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    public enum RecognitionMode {
        SceneRecognitionMode_None(RecognitionEngineJNI.SceneRecognizer_SceneRecognitionMode_None_get()),
        SceneRecognitionMode_Shapes(RecognitionEngineJNI.SceneRecognizer_SceneRecognitionMode_Shapes_get()),
        SceneRecognitionMode_Connectors(RecognitionEngineJNI.SceneRecognizer_SceneRecognitionMode_Connectors_get()),
        SceneRecognitionMode_ShapesAndConnectors(RecognitionEngineJNI.SceneRecognizer_SceneRecognitionMode_ShapesAndConnectors_get());
        
        private final int swigValue;

        public final int swigValue() {
            return this.swigValue;
        }

        /**
         * Looks up a mode by its native value. It first tries the value as an index, which works
         * when the values run 0 to 3 in declaration order, and otherwise scans every constant. For
         * example, 2 returns SceneRecognitionMode_Connectors directly only if that constant's
         * value is 2. An unknown value throws IllegalArgumentException.
         */
        public static RecognitionMode swigToEnum(int swigValue) {
            RecognitionMode[] swigValues = (RecognitionMode[]) RecognitionMode.class.getEnumConstants();
            if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
                return swigValues[swigValue];
            }
            for (RecognitionMode swigEnum : swigValues) {
                if (swigEnum.swigValue == swigValue) {
                    return swigEnum;
                }
            }
            throw new IllegalArgumentException("No enum " + RecognitionMode.class + " with value " + swigValue);
        }

        private RecognitionMode(int swigValue) {
            this.swigValue = swigValue;
        }

        private RecognitionMode(RecognitionMode swigEnum) {
            this.swigValue = swigEnum.swigValue;
        }
    }

    protected SceneRecognizer(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(SceneRecognizer obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }

    @Override
    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        // Clears ownership before the native delete and zeroes the address, so repeated calls or a
        // later finalize free nothing twice.
        if (this.swigCPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                RecognitionEngineJNI.delete_SceneRecognizer(this.swigCPtr);
            }
            this.swigCPtr = 0;
        }
    }

    public SceneRecognizer() {
        this(RecognitionEngineJNI.new_SceneRecognizer(), true);
    }

    /**
     * The mode is a long, not the enum, so callers pass RecognitionMode.swigValue(), which is
     * widened from int.
     */
    public boolean recognize(Scene scene, SceneStrokeVector gestures, RecognitionContext context, long recognitionMode) {
        return RecognitionEngineJNI.SceneRecognizer_recognize__SWIG_0(this.swigCPtr, this, Scene.getCPtr(scene), scene, SceneStrokeVector.getCPtr(gestures), gestures, RecognitionContext.getCPtr(context), context, recognitionMode);
    }

    public boolean recognize(Scene scene, SceneStrokeVector gestures, RecognitionContext context) {
        return RecognitionEngineJNI.SceneRecognizer_recognize__SWIG_1(this.swigCPtr, this, Scene.getCPtr(scene), scene, SceneStrokeVector.getCPtr(gestures), gestures, RecognitionContext.getCPtr(context), context);
    }
}
