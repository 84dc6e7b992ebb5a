// Stand-in for the Baidu map SDK's TransitRoutePlanOption: the city is ignored (routes run straight).
package com.baidu.mapapi.search.route;

public class TransitRoutePlanOption extends RoutePlanOption<TransitRoutePlanOption> {
    public TransitRoutePlanOption city(String c) { return this; }
}
