// Stand-in for the Baidu map SDK's MapPoi: only the type.
package com.baidu.mapapi.map;

public class MapPoi {
}
