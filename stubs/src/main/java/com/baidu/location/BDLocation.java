// Stand-in for the Baidu location SDK's BDLocation: made from an android.location.Location.
package com.baidu.location;

import android.location.Location;

public class BDLocation {
    private final Location l;

    public BDLocation(Location l) { this.l = l; }

    public double getLatitude() { return l.getLatitude(); }

    public double getLongitude() { return l.getLongitude(); }

    public float getRadius() { return l.getAccuracy(); }
}
