/*
 * Presents the plug-in manager's "Pen" entries as pens. Each full class name is built from the
 * package and simple name; createPen looks that name up again, checks its type, and wraps the
 * loaded plug-in in a SpenPen. destroyPen unloads the wrapped plug-in. close drops the plug-in
 * manager, so the list, create and destroy calls need a manager that has not been closed.
 */
package com.samsung.android.sdk.pen.pen;

import android.content.Context;

import com.samsung.android.sdk.pen.plugin.framework.SpenPluginInfo;
import com.samsung.android.sdk.pen.plugin.framework.SpenPluginManager;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the installed pens and makes and destroys SpenPen objects of them.
 */
public class SpenPenManager {
    private static final String TYPE_PEN = "Pen";

    private Context mContext;
    private SpenPluginManager mPluginManager;
    private InstallListener mListener;

    /**
     * Told when a pen package is installed or removed.
     */
    public interface InstallListener {
        void onInstalled(String packageName);

        void onUninstalled(String packageName);
    }

    public SpenPenManager(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("E_INVALID_ARG : parameter 'context' is null");
        }
        mContext = context;
        // Shared process-wide instance, so every manager sees the same plug-in list.
        mPluginManager = SpenPluginManager.getInstance(context);
    }

    public void setListener(InstallListener listener) {
        mListener = listener;
    }

    public void close() {
        mListener = null;
        mPluginManager = null;
        mContext = null;
    }

    public List<SpenPenInfo> getPenInfoList() {
        List<SpenPenInfo> list = new ArrayList<SpenPenInfo>();
        for (SpenPluginInfo pluginInfo : mPluginManager.getPluginList(TYPE_PEN)) {
            SpenPenInfo info = new SpenPenInfo();
            // For the preloaded Pencil this gives com.samsung.android.sdk.pen.pen.preload.Pencil,
            // the form that createPen(String) matches.
            info.className = pluginInfo.packageName + "." + pluginInfo.canonicalClassName;
            list.add(info);
        }
        return list;
    }

    public SpenPen createPen(SpenPenInfo info)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        if (info == null) {
            throw new IllegalArgumentException("E_INVALID_ARG : parameter 'info' is null");
        }
        return createPen(info.className);
    }

    /**
     * Throws ClassNotFoundException for a name that no installed pen has.
     */
    public SpenPen createPen(String className)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        SpenPluginInfo pluginInfo = mPluginManager.getPluginInfo(className);
        // getPluginInfo also finds a recognizer's name, but it is refused here because its type is
        // not "Pen".
        if (pluginInfo == null || !TYPE_PEN.equals(pluginInfo.type)) {
            throw new ClassNotFoundException("Can not find " + className + " pen");
        }
        // Loaded with an empty key, so a pen with a private key that rejects that key makes
        // loadPlugin throw IllegalAccessException.
        return new SpenPen((SpenPenInterface) mPluginManager.loadPlugin(mContext, pluginInfo, ""));
    }

    public void destroyPen(SpenPen pen) {
        if (pen == null) {
            throw new IllegalArgumentException("E_INVALID_ARG : parameter 'pen' is null");
        }
        mPluginManager.unloadPlugin(pen.getPlugin());
    }
}
