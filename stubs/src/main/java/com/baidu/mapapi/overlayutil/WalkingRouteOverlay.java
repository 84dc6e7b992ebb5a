// Stand-in for the Baidu map SDK's WalkingRouteOverlay: a marker at each node of the line.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.RouteLine;

public class WalkingRouteOverlay extends OverlayManager {
    public WalkingRouteOverlay(BaiduMap map) { super(map); }

    public void setData(RouteLine line) { points = line.getNodes(); }
}
