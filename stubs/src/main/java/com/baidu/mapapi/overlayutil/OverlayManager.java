// Stand-in for the Baidu map SDK's overlay helpers' base: a marker (red 24x32) per point, extra "index" = its place.
package com.baidu.mapapi.overlayutil;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
    final BaiduMap map;
    final List<Marker> markers = new ArrayList<>();
    List<LatLng> points = new ArrayList<>();

    OverlayManager(BaiduMap map) { this.map = map; }

    public void addToMap() {
        removeFromMap();
        Bitmap b = Bitmap.createBitmap(24, 32, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(b);
        for (int i = 0; i < points.size(); i++) {
            Bundle extra = new Bundle();
            extra.putInt("index", i);
            Marker m = (Marker) map.addOverlay(new MarkerOptions().position(points.get(i)).icon(icon));
            m.setExtraInfo(extra);
            markers.add(m);
        }
    }

    private void removeFromMap() {
        for (Marker m : markers) m.remove();
        markers.clear();
    }

    public void zoomToSpan() {
        if (points.isEmpty()) return;
        double s = 90, n = -90, w = 180, e = -180;
        for (LatLng p : points) {
            s = Math.min(s, p.latitude);
            n = Math.max(n, p.latitude);
            w = Math.min(w, p.longitude);
            e = Math.max(e, p.longitude);
        }
        // Unlike the SDK's zoomToSpan, which also zooms so every overlay fits in view, this only
        // re-centres on the points' bounding-box midpoint and keeps the current zoom.
        map.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng((s + n) / 2, (w + e) / 2)));
    }

    @Override
    public boolean onMarkerClick(Marker m) { return false; }
}
