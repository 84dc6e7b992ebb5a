// Stand-in for the Baidu map SDK's route lines (driving, transit and walking alike): a straight line.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import java.util.Arrays;
import java.util.List;

public class RouteLine {
    private final List<LatLng> nodes;

    RouteLine(LatLng from, LatLng to) { nodes = Arrays.asList(from, to); }

    public List<LatLng> getNodes() { return nodes; }
}
