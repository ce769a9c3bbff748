// Stand-in for the Baidu map SDK (a native renderer, not served): only what the app calls.
package com.baidu.mapapi.map.offline;

public class MKOLUpdateElement {
    public int cityID;
    public String cityName;
    public int ratio;
    public boolean update;
}
