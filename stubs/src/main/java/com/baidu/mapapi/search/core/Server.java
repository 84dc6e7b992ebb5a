// Stand-in for the Baidu map SDK's search server: places.csv, answers posted to the main looper.
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;
import com.baidu.mapapi.model.LatLng;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class Server {
    private static List<PoiInfo> table;

    /** A copy of the table, read once. */
    public static synchronized List<PoiInfo> places() {
        if (table == null) table = read();
        return new ArrayList<>(table);
    }

    private static List<PoiInfo> read() {
        List<PoiInfo> out = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                Server.class.getResourceAsStream("/com/baidu/mapapi/search/places.csv"), StandardCharsets.UTF_8))) {
            r.readLine();
            for (String s; (s = r.readLine()) != null; ) {
                String[] f = s.split(",", -1);
                if (f.length < 7) continue;
                PoiInfo p = new PoiInfo();
                p.city = f[0];
                p.name = f[1];
                p.address = f[2];
                p.location = new LatLng(Double.parseDouble(f[3]), Double.parseDouble(f[4]));
                p.phoneNum = f[5];
                p.uid = f[6];
                out.add(p);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }

    public static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}
