// Stand-in for the Baidu map SDK's UiSettings: the compass belongs to the renderer, not rebuilt; ignored.
package com.baidu.mapapi.map;

public class UiSettings {
    public void setCompassEnabled(boolean b) { }
}
