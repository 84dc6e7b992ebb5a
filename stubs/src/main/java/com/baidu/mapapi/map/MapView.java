// Stand-in for the Baidu map SDK's MapView (renderer not rebuilt): a bare GLSurfaceView; touches go to the BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map;

    public MapView(Context context, BaiduMapOptions options) {
        super(context);
        GLSurfaceView gl = new GLSurfaceView(context);
        // Unlike the SDK's MapView, no map is drawn: no renderer is set, so GLSurfaceView has no
        // render thread to take its surface callbacks.
        gl.getHolder().removeCallback(gl);
        addView(gl, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        map = new BaiduMap(this, (options != null ? options : new BaiduMapOptions()).status);
    }

    public BaiduMap getMap() { return map; }

    public void onResume() { }

    public void onPause() { }

    public void onDestroy() { map.clear(); }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) { return onTouchEvent(e); }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        map.touch(e);
        return true;
    }
}
