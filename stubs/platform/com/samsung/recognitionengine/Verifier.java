package com.samsung.recognitionengine;

/**
 * Stands in for the signature engine's verifier: a signature is authentic when its template lies
 * within the strictness level's distance of one of the model's reference signatures.
 */
public class Verifier {
    /** The largest mean distance, in parts of the signature's extent, that still matches. */
    public enum StrictnessLevel {
        StrictnessLevel_Medium(0.12f),
        StrictnessLevel_High(0.08f);

        final float mMaxDistance;

        StrictnessLevel(float maxDistance) {
            mMaxDistance = maxDistance;
        }
    }

    private final UserModel mModel;
    private StrictnessLevel mLevel = StrictnessLevel.StrictnessLevel_Medium;
    private boolean mAddExtraSignatures = false;

    public Verifier(UserModel model) {
        mModel = model;
    }

    public void setStrictnessLevel(StrictnessLevel level) {
        mLevel = level;
    }

    /** With true, an authentic signature joins the model's references. */
    public void setAddExtraSignatures(boolean add) {
        mAddExtraSignatures = add;
    }

    public boolean isAuthentic(Signature signature) {
        float[] template = UserModel.template(signature);
        if (template == null || mModel == null || !mModel.isValid()) {
            return false;
        }
        boolean authentic = mModel.distanceTo(template) <= mLevel.mMaxDistance;
        if (authentic && mAddExtraSignatures) {
            mModel.add(template);
        }
        return authentic;
    }

    public UserModel getModel() {
        return mModel;
    }
}
