// Stand-in for the Baidu map SDK (a native renderer, not served): only what the app calls.
package com.baidu.mapapi.map;

public class Overlay {
    BaiduMap map;

    public void remove() {
        map.overlays.remove(this);
    }
}
