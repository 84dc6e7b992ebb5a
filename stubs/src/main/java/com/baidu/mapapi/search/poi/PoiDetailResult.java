// Stand-in for the Baidu map SDK's PoiDetailResult: never produced.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
    public String getDetailUrl() { return null; }
}
