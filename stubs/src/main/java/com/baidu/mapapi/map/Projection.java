// Stand-in for the Baidu map SDK's Projection: target at the view centre, 256 * 2^zoom / 360 px per degree.
package com.baidu.mapapi.map;

import android.graphics.Point;
import com.baidu.mapapi.model.LatLng;

public class Projection {
    private final LatLng t;
    private final double cx, cy, ppd;

    Projection(MapStatus s, int width, int height) {
        t = s.target;
        cx = width / 2.0;
        cy = height / 2.0;
        ppd = 256 * Math.pow(2, s.zoom) / 360;
    }

    public Point toScreenLocation(LatLng l) {
        return new Point((int) Math.round(cx + (l.longitude - t.longitude) * ppd),
                (int) Math.round(cy - (l.latitude - t.latitude) * ppd));
    }

    public LatLng fromScreenLocation(Point p) { return at(p.x, p.y); }

    LatLng at(double x, double y) { return new LatLng(t.latitude - (y - cy) / ppd, t.longitude + (x - cx) / ppd); }
}
