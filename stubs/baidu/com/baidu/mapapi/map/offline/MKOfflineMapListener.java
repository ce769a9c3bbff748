// Stand-in for the Baidu map SDK (a native renderer, not served): only what the app calls.
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {
    void onGetOfflineMapState(int type, int state);
}
