// Stand-in for the Baidu map SDK's GeoCoder: looks up places.csv; answers posted to the main looper.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;
import com.baidu.mapapi.search.core.Server;
import java.util.Comparator;
import java.util.List;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() { return new GeoCoder(); }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener l) { listener = l; }

    public boolean geocode(GeoCodeOption o) {
        GeoCodeResult r = new GeoCodeResult();
        r.error = ERRORNO.RESULT_NOT_FOUND;
        for (PoiInfo p : Server.places()) {
            // Unlike the Baidu geocoding service, this only finds the first listed place in
            // exactly the same city whose address or name contains the text, case-sensitively.
            if (p.city.equals(o.city) && (p.address.contains(o.address) || p.name.contains(o.address))) {
                r.error = ERRORNO.NO_ERROR;
                r.location = p.location;
                r.address = p.address;
                break;
            }
        }
        Server.post(() -> {
            if (listener != null) listener.onGetGeoCodeResult(r);
        });
        return true;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption o) {
        ReverseGeoCodeResult r = new ReverseGeoCodeResult();
        LatLng q = r.location = o.location;
        List<PoiInfo> all = Server.places();
        if (q == null || all.isEmpty()) {
            r.error = ERRORNO.RESULT_NOT_FOUND;
            all.clear();
        } else {
            // Unlike the Baidu service's own address, this address is the nearest listed place's,
            // and the list keeps the 10 closest by a flat distance with longitude scaled by
            // cos(latitude).
            double k = Math.cos(Math.toRadians(q.latitude));
            all.sort(Comparator.comparingDouble(p -> Math.hypot(p.location.latitude - q.latitude,
                    (p.location.longitude - q.longitude) * k)));
            all = all.subList(0, Math.min(10, all.size()));
            r.address = all.get(0).address;
        }
        r.pois = all;
        Server.post(() -> {
            if (listener != null) listener.onGetReverseGeoCodeResult(r);
        });
        return true;
    }
}
