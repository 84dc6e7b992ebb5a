// Stand-in for the Baidu map SDK's TransitRoutePlanOption: city only kept.
package com.baidu.mapapi.search.route;

public class TransitRoutePlanOption extends RoutePlanOption<TransitRoutePlanOption> {
    String city;

    public TransitRoutePlanOption city(String c) { city = c; return this; }
}
