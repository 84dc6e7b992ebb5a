// Stand-in for the Baidu map SDK's PoiSearch: city and name-keyword match over places.csv, paged.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Server;
import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() { return new PoiSearch(); }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener l) { listener = l; }

    public boolean searchInCity(PoiCitySearchOption o) {
        List<PoiInfo> hits = new ArrayList<>();
        for (PoiInfo p : Server.places()) {
            // Unlike the Baidu search service, this only matches an exact city and a
            // case-sensitive substring of the name.
            if (p.city.equals(o.city) && p.name.contains(o.keyword)) hits.add(p);
        }
        int from = Math.min(hits.size(), Math.max(0, o.pageNum * o.pageCapacity));
        PoiResult r = new PoiResult(new ArrayList<>(hits.subList(from, Math.max(from, Math.min(hits.size(), from + o.pageCapacity)))));
        Server.post(() -> {
            if (listener != null) listener.onGetPoiResult(r);
        });
        return true;
    }

    public void destroy() { listener = null; }
}
