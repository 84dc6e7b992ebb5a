// Stand-in for the Baidu map SDK's RoutePlanSearch: a straight line from start to end, answer posted to the main looper.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.Server;

public class RoutePlanSearch {
    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() { return new RoutePlanSearch(); }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener l) { listener = l; }

    public boolean transitSearch(TransitRoutePlanOption o) {
        TransitRouteResult r = plan(new TransitRouteResult(), o);
        Server.post(() -> {
            if (listener != null) listener.onGetTransitRouteResult(r);
        });
        return true;
    }

    public boolean drivingSearch(DrivingRoutePlanOption o) {
        DrivingRouteResult r = plan(new DrivingRouteResult(), o);
        Server.post(() -> {
            if (listener != null) listener.onGetDrivingRouteResult(r);
        });
        return true;
    }

    public boolean walkingSearch(WalkingRoutePlanOption o) {
        WalkingRouteResult r = plan(new WalkingRouteResult(), o);
        Server.post(() -> {
            if (listener != null) listener.onGetWalkingRouteResult(r);
        });
        return true;
    }

    public void destroy() { listener = null; }

    private static <R extends RouteResult> R plan(R r, RoutePlanOption<?> o) {
        // Where the Baidu service returns planned routes, this gives at most one two-node line for
        // every mode, and RESULT_NOT_FOUND if either end or its location is missing.
        if (o.from == null || o.from.location == null || o.to == null || o.to.location == null) {
            r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            r.lines.add(new RouteLine(o.from.location, o.to.location));
        }
        return r;
    }
}
