/*
 * Keeps action links in a hash map keyed by integer id, refuses a second link under an id already
 * in use, and closes each link before it is dropped, one by one or all at once.
 */
package com.samsung.android.sdk.pen.engine;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class SpenActionLinkManager {

    private HashMap<Integer, SpenActionLink> mData = null;

    /**
     * Package-private, so only code in this package can create a manager.
     */
    SpenActionLinkManager() {
        mData = new HashMap<Integer, SpenActionLink>(100);
    }

    public SpenActionLink get(int did) {
        return mData.get(did);
    }

    public boolean add(int did, SpenActionLink action) {
        // An id mapped to null counts as free, so add fails only for a non-null entry.
        if (mData.get(did) != null) {
            return false;
        }

        mData.put(did, action);
        return true;
    }

    public boolean remove(int did) {
        if (mData.get(did) == null) {
            return false;
        }

        // The link is closed while still reachable by id, then dropped from the map.
        close(did);
        mData.remove(did);
        return true;
    }

    public void close(int did) {
        SpenActionLink action = mData.get(did);
        if (action != null) {
            action.close();
        }
    }

    public void closeAll() {
        Set<Integer> keys = mData.keySet();
        for (Iterator<?> iterator = keys.iterator(); iterator.hasNext();) {
            Integer key = (Integer) iterator.next();
            SpenActionLink action = (SpenActionLink) mData.get(key);
            action.close();
        }
    }

    /**
     * Closing first means no link leaves the map without its close call.
     */
    public void removeAll() {
        closeAll();
        mData.clear();
    }
}
