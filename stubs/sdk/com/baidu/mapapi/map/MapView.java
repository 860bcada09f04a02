// Stand-in for the Baidu map SDK: a plain View holding a BaiduMap. It draws no map tiles or
// controls; its map reports loaded once the view has been laid out.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;

public class MapView extends View {
    private final BaiduMap mMap = new BaiduMap(this);

    public MapView(Context cxt) {
        this(cxt, null);
    }

    public MapView(Context cxt, AttributeSet attrs) {
        super(cxt, attrs);
        if (!SDKInitializer.isInitialized()) {
            throw new IllegalStateException("SDKInitializer.initialize must be called before creating a MapView");
        }
    }

    public BaiduMap getMap() {
        return mMap;
    }

    public void showScaleControl(boolean show) {
        // No controls are drawn.
    }

    public void showZoomControls(boolean show) {
        // No controls are drawn.
    }

    public void onResume() {
        // Nothing renders, so there is nothing to resume or pause.
    }

    public void onPause() {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mMap.onLayout();
    }
}
