// Stand-in for the Baidu map SDK's NaviParaOption: nothing reads it; ignored.
package com.baidu.mapapi.navi;

import com.baidu.mapapi.model.LatLng;

public class NaviParaOption {
    public NaviParaOption startPoint(LatLng p) { return this; }

    public NaviParaOption endPoint(LatLng p) { return this; }

    public NaviParaOption startName(String n) { return this; }

    public NaviParaOption endName(String n) { return this; }
}
