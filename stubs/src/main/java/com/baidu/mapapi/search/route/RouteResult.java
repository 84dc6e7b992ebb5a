// Stand-in for the Baidu map SDK's route results' common part.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;
import java.util.ArrayList;
import java.util.List;

public abstract class RouteResult extends SearchResult {
    final List<RouteLine> lines = new ArrayList<>();

    public List<RouteLine> getRouteLines() { return lines; }
}
