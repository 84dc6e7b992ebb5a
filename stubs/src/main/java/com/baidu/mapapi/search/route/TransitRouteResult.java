// Stand-in for the Baidu map SDK's TransitRouteResult.
package com.baidu.mapapi.search.route;

public class TransitRouteResult extends RouteResult {
}
