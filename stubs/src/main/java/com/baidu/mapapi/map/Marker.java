// Stand-in for the Baidu map SDK's Marker: its icon's bottom centre sits on its position.
package com.baidu.mapapi.map;

import android.os.Bundle;
import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    private final LatLng position;
    private final BitmapDescriptor icon;
    int zIndex;
    private boolean visible = true;
    private Bundle extra;

    Marker(MarkerOptions o) {
        position = o.position;
        icon = o.icon;
        zIndex = o.zIndex;
    }

    public LatLng getPosition() { return position; }

    public BitmapDescriptor getIcon() { return icon; }

    public boolean isVisible() { return visible; }

    public void setVisible(boolean v) { visible = v; }

    public Bundle getExtraInfo() { return extra; }

    public void setExtraInfo(Bundle b) { extra = b; }

    public void setToTop() {
        if (map != null) map.toTop(this);
    }
}
