/*
 * Stand-in for the AMap SDK's MapView: a plain light-coloured FrameLayout holding one AMap. It
 * draws no map; it only shows the current marker info window view.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.maps.model.Marker;

public class MapView extends FrameLayout {
    private static final int BACKGROUND_COLOR = 0xFFE8EFE3;

    private final AMap map;
    private View infoWindow;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(BACKGROUND_COLOR);
        map = new AMap(this);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        map.destroy();
        showInfoWindow(null, null);
    }

    /**
     * Replaces the shown info window with {@code view} (null only removes it). If the marker has a
     * pixel position, the view is placed with its bottom centre on that point; otherwise centred.
     */
    void showInfoWindow(View view, Marker marker) {
        if (infoWindow != null) {
            removeView(infoWindow);
            infoWindow = null;
        }
        if (view == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (marker != null && marker.isPixelPositionSet()) {
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            view.measure(unspecified, unspecified);
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.leftMargin = Math.max(0, marker.getPixelX() - view.getMeasuredWidth() / 2);
            params.topMargin = Math.max(0, marker.getPixelY() - view.getMeasuredHeight());
        } else {
            params.gravity = Gravity.CENTER;
        }
        infoWindow = view;
        addView(view, params);
    }
}
