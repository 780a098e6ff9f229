package com.samsung.recognitionengine;

import java.util.ArrayList;

/**
 * Stands in for the signature engine's trainer: collects a writer's signatures and makes a model
 * of them. When the next signature is validated, it must match the ones collected before.
 */
public class Trainer {
    public enum EResult {
        RES_OK,
        /** The signature has no points. */
        RES_EMPTY,
        /** The signature does not match the signatures collected before. */
        RES_INCONSISTENT
    }

    /** How simple a signature may be; the stand-in keeps the level and judges no simplicity. */
    public enum SimplicityLevel {
        SimplicityLevel_Medium
    }

    private final ArrayList<float[]> mTemplates = new ArrayList<float[]>();
    private boolean mValidateNextSignature = false;
    private boolean mSimplicityChecking = false;
    private SimplicityLevel mSimplicityLevel = SimplicityLevel.SimplicityLevel_Medium;

    public void setValidateNextSignature(boolean validate) {
        mValidateNextSignature = validate;
    }

    public void setSimplicityChecking(boolean checking) {
        mSimplicityChecking = checking;
    }

    public void setSimplicityLevel(SimplicityLevel level) {
        mSimplicityLevel = level;
    }

    public EResult addSignature(Signature signature) {
        float[] template = UserModel.template(signature);
        if (template == null) {
            return EResult.RES_EMPTY;
        }
        if (mValidateNextSignature && !mTemplates.isEmpty()) {
            UserModel earlier = trainModel();
            if (earlier.distanceTo(template) > Verifier.StrictnessLevel.StrictnessLevel_Medium.mMaxDistance) {
                return EResult.RES_INCONSISTENT;
            }
        }
        mTemplates.add(template);
        return EResult.RES_OK;
    }

    public long getSignaturesNumber() {
        return mTemplates.size();
    }

    /** A model whose references are the signatures collected so far. */
    public UserModel trainModel() {
        UserModel model = new UserModel();
        for (float[] template : mTemplates) {
            model.add(template);
        }
        return model;
    }
}
