// Stand-in for the Baidu map SDK's BaiduMap (renderer not rebuilt): overlays, info window, status, listeners, taps and drags.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import com.baidu.mapapi.model.LatLng;
import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    static final float SLOP = 10;
    private final MapView view;
    private final List<Overlay> overlays = new ArrayList<>();
    private final UiSettings ui = new UiSettings();
    private MapStatus status;
    private InfoWindow infoWindow;
    private boolean locationEnabled;
    private OnMarkerClickListener markerListener;
    private OnMapClickListener clickListener;
    private OnMapLongClickListener longClickListener;
    private OnMapDoubleClickListener doubleClickListener;
    private OnMapTouchListener touchListener;
    private OnMapStatusChangeListener statusListener;
    private float downX, downY, lastX, lastY;
    private boolean down, dragging;

    BaiduMap(MapView view, MapStatus status) {
        this.view = view;
        this.status = status;
    }

    public Overlay addOverlay(OverlayOptions o) {
        Overlay v = o.create();
        v.map = this;
        overlays.add(v);
        return v;
    }

    public List<Overlay> getOverlays() { return new ArrayList<>(overlays); }

    void remove(Overlay o) {
        overlays.remove(o);
        o.map = null;
    }

    void toTop(Marker m) {
        overlays.remove(m);
        overlays.add(m);
        for (Overlay o : overlays) {
            if (o instanceof Marker) m.zIndex = Math.max(m.zIndex, ((Marker) o).zIndex);
        }
    }

    public void clear() {
        for (Overlay o : overlays) o.map = null;
        overlays.clear();
        infoWindow = null;
    }

    public void showInfoWindow(InfoWindow w) { infoWindow = w; }

    public void hideInfoWindow() { infoWindow = null; }

    public void setMyLocationData(MyLocationData d) { } // drawn by the renderer, not rebuilt

    /**
     * Ignored here; the SDK uses it to style the location marker.
     */
    public void setMyLocationConfigeration(MyLocationConfiguration c) { }

    public void setMyLocationEnabled(boolean b) { locationEnabled = b; }

    public boolean isMyLocationEnabled() { return locationEnabled; }

    public UiSettings getUiSettings() { return ui; }

    public MapStatus getMapStatus() { return status; }

    public Projection getProjection() { return new Projection(status, view.getWidth(), view.getHeight()); }

    /**
     * Applies the update in one posted step that fires start, change and finish together, whereas
     * the SDK animates it over time.
     */
    public void animateMapStatus(MapStatusUpdate u) {
        new Handler(Looper.getMainLooper()).post(() -> {
            OnMapStatusChangeListener l = statusListener;
            if (l != null) l.onMapStatusChangeStart(status);
            status = u.apply(status);
            if (l != null) {
                l.onMapStatusChange(status);
                l.onMapStatusChangeFinish(status);
            }
        });
    }

    public void setOnMarkerClickListener(OnMarkerClickListener l) { markerListener = l; }

    public void setOnMapClickListener(OnMapClickListener l) { clickListener = l; }

    /**
     * Long-press and double-tap listeners are stored but never called by this stub, unlike the
     * SDK, which fires both.
     */
    public void setOnMapLongClickListener(OnMapLongClickListener l) { longClickListener = l; }

    public void setOnMapDoubleClickListener(OnMapDoubleClickListener l) { doubleClickListener = l; }

    public void setOnMapTouchListener(OnMapTouchListener l) { touchListener = l; }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener l) { statusListener = l; }

    /**
     * Only one-finger drags and taps are handled. Pinch zoom and rotation, which the SDK supports,
     * never change the status here.
     */
    void touch(MotionEvent e) {
        if (touchListener != null) touchListener.onTouch(e);
        float x = e.getX(), y = e.getY();
        int a = e.getActionMasked();
        if (a == MotionEvent.ACTION_DOWN) {
            downX = lastX = x;
            downY = lastY = y;
            down = true;
            dragging = false;
        } else if (a == MotionEvent.ACTION_MOVE && down && (dragging || Math.hypot(x - downX, y - downY) >= SLOP)) {
            if (!dragging && statusListener != null) statusListener.onMapStatusChangeStart(status);
            dragging = true;
            status = new MapStatus(getProjection().at(view.getWidth() / 2.0 - (x - lastX),
                    view.getHeight() / 2.0 - (y - lastY)), status.zoom);
            lastX = x;
            lastY = y;
            if (statusListener != null) statusListener.onMapStatusChange(status);
        } else if (a == MotionEvent.ACTION_UP || a == MotionEvent.ACTION_CANCEL) {
            if (dragging) {
                if (statusListener != null) statusListener.onMapStatusChangeFinish(status);
            } else if (down && a == MotionEvent.ACTION_UP) {
                tap(x, y);
            }
            down = dragging = false;
        }
    }

    private void tap(float x, float y) {
        Projection p = getProjection();
        InfoWindow w = infoWindow;
        if (w != null && hit(w.bitmap, p.toScreenLocation(w.position), w.yOffset, x, y)) {
            if (w.listener != null) w.listener.onInfoWindowClick();
            return;
        }
        Marker top = null;
        for (Overlay o : overlays) {
            Marker m = o instanceof Marker ? (Marker) o : null;
            if (m != null && m.isVisible() && hit(m.getIcon(), p.toScreenLocation(m.getPosition()), 0, x, y)
                    && (top == null || m.zIndex >= top.zIndex)) top = m;
        }
        if (top != null) {
            if (markerListener != null) markerListener.onMarkerClick(top);
        } else if (clickListener != null) {
            clickListener.onMapClick(p.at(x, y));
        }
    }

    private static boolean hit(BitmapDescriptor d, Point p, int yOffset, float x, float y) {
        Bitmap b = d == null ? null : d.getBitmap();
        if (b == null) return false;
        float left = p.x - b.getWidth() / 2f, bottom = p.y + yOffset;
        return x >= left && x < left + b.getWidth() && y >= bottom - b.getHeight() && y < bottom;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMapDoubleClickListener {
        void onMapDoubleClick(LatLng point);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }
}
