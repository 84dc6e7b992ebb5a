// Stand-in for the Baidu map SDK's PoiInfo.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String uid, name, address, phoneNum, city;
    public LatLng location;
}
