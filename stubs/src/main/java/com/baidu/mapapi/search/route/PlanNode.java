// Stand-in for the Baidu map SDK's PlanNode: a location, maybe null.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

public class PlanNode {
    final LatLng location;

    private PlanNode(LatLng location) { this.location = location; }

    public static PlanNode withLocation(LatLng l) { return new PlanNode(l); }

    public LatLng getLocation() { return location; }
}
