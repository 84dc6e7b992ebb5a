// Stand-in for the Baidu map SDK's BaiduMapOptions: the first MapStatus; controls ignored.
package com.baidu.mapapi.map;

public class BaiduMapOptions {
    MapStatus status = new MapStatus.Builder().build();

    public BaiduMapOptions mapStatus(MapStatus s) { status = s; return this; }

    /**
     * Ignored here, unlike the SDK's control switch.
     */
    public BaiduMapOptions scaleControlEnabled(boolean b) { return this; }

    public BaiduMapOptions zoomControlsEnabled(boolean b) { return this; }
}
