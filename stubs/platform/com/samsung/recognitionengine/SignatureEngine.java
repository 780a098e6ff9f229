package com.samsung.recognitionengine;

/**
 * Stands in for the signature engine that registers a writer's signature samples (up to
 * MAX_REGISTERED) and verifies a signature against the model they make.
 */
public class SignatureEngine {
    private static final int MAX_REGISTERED = 3;

    private Trainer mTrainer = newTrainer();

    private static Trainer newTrainer() {
        Trainer trainer = new Trainer();
        trainer.setValidateNextSignature(true);
        return trainer;
    }

    /** Drops the samples registered so far. */
    public void initRegister() {
        mTrainer = newTrainer();
    }

    /**
     * Registers a sample; false when it has no points or does not match the earlier samples. Once
     * MAX_REGISTERED samples are kept, a further one is accepted without being kept.
     */
    public boolean signatureRegister(Signature signature) {
        if (mTrainer.getSignaturesNumber() >= MAX_REGISTERED) {
            return UserModel.template(signature) != null;
        }
        return mTrainer.addSignature(signature) == Trainer.EResult.RES_OK;
    }

    public int getRegisteredCount() {
        return (int) mTrainer.getSignaturesNumber();
    }

    /** The model of the registered samples, as text. */
    public String getModel() {
        UserModelStringWriter writer = new UserModelStringWriter();
        mTrainer.trainModel().writeModel(writer);
        return writer.getString();
    }

    /** Whether signature matches the model that getModel wrote. */
    public boolean verify(String model, Signature signature) {
        UserModel userModel = UserModel.readModel(new UserModelStringReader(model));
        return userModel != null && new Verifier(userModel).isAuthentic(signature);
    }
}
