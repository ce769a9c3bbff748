// Stand-in for the Baidu map SDK (a native renderer, not served): only what the app calls.
// Cities count as downloaded for the rest of the process as soon as start or update is called.
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MKOfflineMap {
    public static final int TYPE_DOWNLOAD_UPDATE = 0;
    public static final int TYPE_VER_UPDATE = 4;
    public static final int TYPE_NEW_OFFLINE = 6;
    private static final Map<Integer, MKOLUpdateElement> cities = new LinkedHashMap<Integer, MKOLUpdateElement>();
    private MKOfflineMapListener listener;

    public boolean init(MKOfflineMapListener listener) {
        this.listener = listener;
        return true;
    }

    public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
        synchronized (cities) {
            return cities.isEmpty() ? null : new ArrayList<MKOLUpdateElement>(cities.values());
        }
    }

    public MKOLUpdateElement getUpdateInfo(int cityID) {
        synchronized (cities) {
            return cities.get(cityID);
        }
    }

    public boolean start(int cityID) {
        MKOLUpdateElement element = new MKOLUpdateElement();
        element.cityID = cityID;
        element.cityName = String.valueOf(cityID);
        element.ratio = 100;
        synchronized (cities) {
            cities.put(cityID, element);
        }
        listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityID);
        return true;
    }

    public boolean update(int cityID) {
        return start(cityID);
    }

    public boolean remove(int cityID) {
        synchronized (cities) {
            return cities.remove(cityID) != null;
        }
    }
}
