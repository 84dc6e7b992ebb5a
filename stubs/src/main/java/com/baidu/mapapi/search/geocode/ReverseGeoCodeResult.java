// Stand-in for the Baidu map SDK's ReverseGeoCodeResult.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import java.util.List;

public class ReverseGeoCodeResult extends GeoCodeResult {
    List<PoiInfo> pois;

    public List<PoiInfo> getPoiList() { return pois; }
}
