// Stand-in for the Baidu map SDK's MyLocationConfiguration: drawn by the renderer, not rebuilt; ignored.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) { }

    public enum LocationMode { NORMAL, FOLLOWING, COMPASS }
}
