// Stand-in for the Baidu map SDK (a native renderer, not served): only what the app calls.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay create();
}
