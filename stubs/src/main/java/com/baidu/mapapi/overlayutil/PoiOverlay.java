// Stand-in for the Baidu map SDK's PoiOverlay: a tap on one of its markers calls onPoiClick(index).
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;
import java.util.ArrayList;

public class PoiOverlay extends OverlayManager {
    private PoiResult result;

    public PoiOverlay(BaiduMap map) { super(map); }

    public void setData(PoiResult r) {
        result = r;
        points = new ArrayList<>();
        for (PoiInfo p : r.getAllPoi()) points.add(p.location);
    }

    public PoiResult getPoiResult() { return result; }

    public boolean onPoiClick(int index) { return false; }

    @Override
    public boolean onMarkerClick(Marker m) { return markers.contains(m) && onPoiClick(m.getExtraInfo().getInt("index")); }
}
