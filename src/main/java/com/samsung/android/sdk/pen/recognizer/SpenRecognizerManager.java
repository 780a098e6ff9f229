/*
 * Finds recognizer plugins of type "Recognizer" through SpenPluginManager and loads them as
 * SpenRecognizer objects. getInfoList turns each SpenPluginInfo into a SpenRecognizerInfo and
 * caches the raw plugin list in mPluginList. getPrivateKeyHint and the info-based createRecognizer
 * overloads match against that cache, so they throw IllegalStateException until getInfoList has
 * filled it. The className-based overloads fetch the list themselves and replace the cache.
 * destroyRecognizer unloads a plugin, and close drops all held references.
 */
package com.samsung.android.sdk.pen.recognizer;

import android.content.Context;

import com.samsung.android.sdk.pen.plugin.framework.SpenPluginInfo;
import com.samsung.android.sdk.pen.plugin.framework.SpenPluginManager;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenRecognizerInterface;
import com.samsung.android.sdk.pen.recognition.SpenCreationFailureException;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.List;

public final class SpenRecognizerManager {

    /**
     * This is a fully qualified class name in the same packageName + "." + canonicalClassName form
     * that the create methods compare, so it can be passed to createRecognizer(String).
     */
    public static final String SPEN_RECOGNIZER = "com.samsung.android.sdk.pen.recognizer.preload.SpenRecognizerPlugin";

    private Context mContext = null;
    private SpenPluginManager mPluginManager = null;
    /**
     * This cache is filled by getInfoList or by the className overloads. It is read when matching
     * a SpenRecognizerInfo back to its plugin.
     */
    private List<SpenPluginInfo> mPluginList = null;

    /**
     * A null context is rejected before the plugin manager is looked up.
     */
    public SpenRecognizerManager(Context context) {
        if (context == null)
            throw new IllegalArgumentException("E_INVALID_ARG : parameter 'context' is null");
        mPluginManager = SpenPluginManager.getInstance(context);
        mContext = context;
    }

    /**
     * mPluginManager is set to null by close, so calling this after close throws
     * IllegalStateException.
     */
    public List<SpenRecognizerInfo> getInfoList() {
        List<SpenPluginInfo> tempList;
        if (mPluginManager == null) {
            throw new IllegalStateException("E_INVALID_STATE: Recognition Manager is null");
        }

        // A null plugin list returns null and leaves any earlier cache untouched.
        tempList = mPluginManager.getPluginList("Recognizer");
        if (tempList == null)
            return null;

        List<SpenRecognizerInfo> outputList = new ArrayList<SpenRecognizerInfo>();
        for (SpenPluginInfo info : tempList) {
            SpenRecognizerInfo recInfo = new SpenRecognizerInfo();
            recInfo.name = info.pluginNameUri;
            recInfo.version = info.version;
            // For example, packageName "a.b" and canonicalClassName "C" give "a.b.C". This is the
            // same key the lookups rebuild when matching.
            recInfo.className = info.packageName + "." + info.canonicalClassName;
            recInfo.iconImageUri = info.iconImageUri;
            recInfo.hasPrivateKey = info.hasPrivateKey;
            outputList.add(recInfo);
        }

        // The cache is replaced only after every entry has been converted.
        mPluginList = tempList;
        return outputList;
    }

    /**
     * A plugin matches only when className, name and version are all equal, and the first match
     * wins. With no match, this throws ClassNotFoundException.
     */
    public String getPrivateKeyHint(SpenRecognizerInfo recInfo) throws
            ClassNotFoundException, InstantiationException, IllegalAccessException{
        if (recInfo == null)
            throw new IllegalArgumentException("E_INVALID_ARG : parameter 'info' is null");

        if (mPluginList == null) {
            throw new IllegalStateException("E_INVALID_STATE : candidateList is not made yet");
        }
        for (SpenPluginInfo info : mPluginList) {
            if (recInfo.className.equals(info.packageName + "." + info.canonicalClassName) &&
                    recInfo.name.equals(info.pluginNameUri) &&
                    recInfo.version == info.version) {
                return mPluginManager.getPrivateKeyHint(info);
            }
        }
        throw new ClassNotFoundException("Can not find " + recInfo.name + " handwriting recognizer");
    }

    /**
     * Matches on the same three fields as getPrivateKeyHint, then loads the plugin with an empty
     * private key.
     */
    public SpenRecognizer createRecognizer(SpenRecognizerInfo info)
            throws ClassNotFoundException, SpenCreationFailureException, Exception {
        if (info == null) {
            throw new IllegalArgumentException("E_INVALID_ARG : parameter 'info' is null");
        }

        if (mPluginList == null) {
            throw new IllegalStateException("E_INVALID_STATE : candidateList is not made yet");
        }

        for (SpenPluginInfo pluginInfo : mPluginList) {
            if (info.className.equals(pluginInfo.packageName + "." + pluginInfo.canonicalClassName) &&
                    info.name.equals(pluginInfo.pluginNameUri) &&
                    info.version == pluginInfo.version) {
                try {
                    // If the loaded object is not a SpenRecognizerInterface, this cast throws
                    // ClassCastException, which is not caught here.
                    SpenRecognizerInterface pluginObject = (SpenRecognizerInterface)
                            mPluginManager.loadPlugin(mContext, pluginInfo, "");
                    SpenRecognizer handwriting = new SpenRecognizer(mContext, pluginObject);
                    return handwriting;
                } catch(UndeclaredThrowableException e ) {
                    throw new SpenCreationFailureException("handwriting recognizer is not loaded");
                }
            }
        }

        throw new ClassNotFoundException("Can not find " + info.name + " handwriting recognizer");
    }

    /**
     * This matches the info overload above, except that the caller's private key is passed to
     * loadPlugin.
     */
    public SpenRecognizer createRecognizer(SpenRecognizerInfo info, String privateKey)
            throws ClassNotFoundException, SpenCreationFailureException, Exception {
        if (info == null)
            throw new IllegalArgumentException("E_INVALID_ARG : parameter 'info' is null");

        if (mPluginList == null) {
            throw new IllegalStateException("E_INVALID_STATE : candidateList is not made yet");
        }

        for (SpenPluginInfo pluginInfo : mPluginList) {
            if (info.className.equals(pluginInfo.packageName + "." + pluginInfo.canonicalClassName) &&
                    info.name.equals(pluginInfo.pluginNameUri) &&
                    info.version == pluginInfo.version) {
                try {
                    SpenRecognizerInterface pluginObject = (SpenRecognizerInterface)
                            mPluginManager.loadPlugin(mContext, pluginInfo, privateKey);
                    SpenRecognizer handwriting = new SpenRecognizer(mContext, pluginObject);
                    return handwriting;
                } catch(UndeclaredThrowableException e) {
                    throw new SpenCreationFailureException("handwriting recognizer is not loaded");
                }
            }
        }
        throw new ClassNotFoundException("Can not find " + info.name + " handwriting recognizer");
    }

    /**
     * This works without an earlier getInfoList because it fetches the plugin list itself. A null
     * list becomes SpenCreationFailureException rather than a null return. Matching uses className
     * alone, so the first plugin with that name is loaded whatever its version.
     */
    public SpenRecognizer createRecognizer(String className)
            throws ClassNotFoundException, SpenCreationFailureException, Exception {
        if (className == null)
            throw new IllegalArgumentException("E_INVALID_ARG : parameter 'className' is null");

        List<SpenPluginInfo> tempList = mPluginManager.getPluginList("Recognizer");

        if (tempList == null)
            throw new SpenCreationFailureException("There is no available handwriting recognizer engine");

        // The old cached list is emptied before the freshly fetched list takes its place as the
        // cache used by later info-based calls.
        if (mPluginList != null && !mPluginList.isEmpty())
            mPluginList.clear();
        mPluginList = tempList;

        for (SpenPluginInfo info : mPluginList) {
            if (className.equals(info.packageName + "." + info.canonicalClassName)) {
                try {
                    SpenRecognizerInterface pluginObject = (SpenRecognizerInterface)
                            mPluginManager.loadPlugin(mContext, info, "");
                    SpenRecognizer handwriting = new SpenRecognizer(mContext,pluginObject);
                    return handwriting;
                } catch(UndeclaredThrowableException e) {
                    throw new SpenCreationFailureException("handwriting recognizer is not loaded");
                }
            }
        }
        throw new ClassNotFoundException("Can not find " + className + " handwriting recognizer");
    }

    /**
     * This matches the className overload above, except that the caller's private key is passed to
     * loadPlugin.
     */
    public SpenRecognizer createRecognizer(String className, String privateKey)
            throws ClassNotFoundException, SpenCreationFailureException, Exception {
        if (className == null)
            throw new IllegalArgumentException("E_INVALID_ARG : parameter 'packageName' or 'className' is null");

        List<SpenPluginInfo> tempList = mPluginManager.getPluginList("Recognizer");

        if (tempList == null)
            throw new SpenCreationFailureException("There is no available handwriting recognizer engine");

        if (mPluginList != null && !mPluginList.isEmpty())
            mPluginList.clear();
        mPluginList = tempList;

        for (SpenPluginInfo info : mPluginList) {
            if (className.equals(info.packageName + "." + info.canonicalClassName)) {
                try {
                    SpenRecognizerInterface pluginObject = (SpenRecognizerInterface)
                            mPluginManager.loadPlugin(mContext, info, privateKey);
                    SpenRecognizer handwriting = new SpenRecognizer(mContext, pluginObject);
                    return handwriting;
                } catch(UndeclaredThrowableException e ) {
                    throw new SpenCreationFailureException("handwriting recognizer is not loaded");
                }
            }
        }
        throw new ClassNotFoundException("Can not find " + className + " handwriting recognizer");
    }

    /**
     * The recognizer must expose a non-null plugin object, because that object is what the plugin
     * manager unloads.
     */
    public void destroyRecognizer(SpenRecognizer recognizer) {
         if (recognizer == null || recognizer.getPluginObject() == null) {
            throw new IllegalArgumentException("E_INVALID_STATE : parameter 'verification' is null");
        }

        mPluginManager.unloadPlugin(recognizer.getPluginObject());
    }

    /**
     * After close, getInfoList throws IllegalStateException because mPluginManager is null. The
     * info-based lookups throw IllegalStateException because mPluginList is null.
     */
    public void close() {
        mContext = null;
        mPluginManager = null;
        if(mPluginList != null) {
            if(!mPluginList.isEmpty()) {
                mPluginList.clear();
            }
            mPluginList = null;
        }
    }

    /**
     * Repeats close's cleanup after super.finalize, so the references are released even if close
     * was never called.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        mContext = null;
        mPluginManager = null;
        if(mPluginList != null) {
            if(!mPluginList.isEmpty()) {
                mPluginList.clear();
            }
            mPluginList = null;
        }
    }
}
