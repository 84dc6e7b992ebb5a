// Stand-in for the Baidu location SDK's LocationClient: while started, hands on Android's GPS fixes.
package com.baidu.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final LocationListener fix = l -> {
        if (!started) return;
        for (BDLocationListener x : new ArrayList<>(listeners)) x.onReceiveLocation(new BDLocation(l));
    };

    public LocationClient(Context context) { this.context = context; }

    public void registerLocationListener(BDLocationListener l) { listeners.add(l); }

    public void setLocOption(LocationClientOption o) { option = o; }

    public void start() {
        if (started) return;
        try {
            // Only Android's GPS provider is used and locations pass on unconverted, whereas
            // Baidu's client converts them to the coordinate type that was set.
            manager().requestLocationUpdates(LocationManager.GPS_PROVIDER, option.scanSpan, 0, fix, Looper.getMainLooper());
            started = true;
        } catch (SecurityException e) {
            started = false;
        }
    }

    public void stop() {
        if (started) manager().removeUpdates(fix);
        started = false;
    }

    private LocationManager manager() { return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE); }
}
