// Stand-in for the Baidu map SDK's UiSettings.
package com.baidu.mapapi.map;

public class UiSettings {
    private boolean compass = true;

    public void setCompassEnabled(boolean b) { compass = b; }
}
