// Stand-in for the Baidu map SDK's PoiCitySearchOption.
package com.baidu.mapapi.search.poi;

public class PoiCitySearchOption {
    String city, keyword;
    int pageCapacity = 10, pageNum;

    public PoiCitySearchOption city(String c) { city = c; return this; }

    public PoiCitySearchOption keyword(String k) { keyword = k; return this; }

    public PoiCitySearchOption pageCapacity(int n) { pageCapacity = n; return this; }

    public PoiCitySearchOption pageNum(int n) { pageNum = n; return this; }
}
