// Stand-in for the Baidu map SDK's TransitRouteOverlay: a marker at each node of the line.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.RouteLine;

public class TransitRouteOverlay extends OverlayManager {
    public TransitRouteOverlay(BaiduMap map) { super(map); }

    public void setData(RouteLine line) { points = line.getNodes(); }
}
