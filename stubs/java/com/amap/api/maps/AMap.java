/*
 * Stand-in for the AMap SDK's AMap: the map controller behind a MapView. It keeps the camera
 * (starting at 0,0 zoom 10), the markers and the location layer, but draws no map. Every
 * moveCamera updates the camera at once and tells the OnCameraChangeListener later, on the main
 * thread (onCameraChange, then onCameraChangeFinish, with the camera after that move); the
 * listener set at that time is the one told.
 */
package com.amap.api.maps;

import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface InfoWindowAdapter {
        /** The whole info window for the marker, or null to use getInfoContents. */
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    /** MyLocationStyle type that moves the camera to the first fix. */
    private static final int LOCATION_TYPE_LOCATE = 1;

    private final MapView mapView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10);
    private OnCameraChangeListener cameraChangeListener;
    private InfoWindowAdapter infoWindowAdapter;
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private boolean movedToMyLocation;
    private Location myLocation;
    private boolean destroyed;

    /** The map's own listener, handed to LocationSource.activate. */
    private final LocationSource.OnLocationChangedListener myLocationListener =
            new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (destroyed || !myLocationEnabled || location == null) {
                        return;
                    }
                    myLocation = location;
                    if (myLocationStyle.getMyLocationType() == LOCATION_TYPE_LOCATE && !movedToMyLocation) {
                        movedToMyLocation = true;
                        moveCamera(CameraUpdateFactory.changeLatLng(
                                new LatLng(location.getLatitude(), location.getLongitude())));
                    }
                }
            };

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style != null ? style : new MyLocationStyle();
    }

    public void setLocationSource(LocationSource source) {
        if (myLocationEnabled && locationSource != null) {
            locationSource.deactivate();
        }
        locationSource = source;
        if (myLocationEnabled) {
            activateLocationSource();
        }
    }

    /** true activates the location source (if one is set), false deactivates it. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled || destroyed) {
            return;
        }
        myLocationEnabled = enabled;
        if (enabled) {
            activateLocationSource();
        } else if (locationSource != null) {
            locationSource.deactivate();
        }
    }

    private void activateLocationSource() {
        if (locationSource != null) {
            movedToMyLocation = false;
            locationSource.activate(myLocationListener);
        }
    }

    public void moveCamera(CameraUpdate update) {
        if (destroyed) {
            return;
        }
        camera = update.applyTo(camera);
        final CameraPosition position = camera;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnCameraChangeListener listener = cameraChangeListener;
                if (listener != null) {
                    listener.onCameraChange(position);
                    listener.onCameraChangeFinish(position);
                }
            }
        });
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options) {
            @Override
            public void showInfoWindow() {
                showInfoWindowOf(this);
            }

            @Override
            public void remove() {
                markers.remove(this);
            }
        };
        markers.add(marker);
        return marker;
    }

    /**
     * Shows the adapter's view for the marker in the map view, replacing the previous info window.
     * Without an adapter (or if it gives no view) the marker's snippet is shown as plain text.
     */
    private void showInfoWindowOf(Marker marker) {
        if (destroyed) {
            return;
        }
        View view = null;
        if (infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                view = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (view == null && !TextUtils.isEmpty(marker.getSnippet())) {
            TextView text = new TextView(mapView.getContext());
            text.setBackgroundColor(Color.WHITE);
            text.setText(marker.getSnippet());
            view = text;
        }
        mapView.showInfoWindow(view, marker);
    }

    /** Called by MapView.onDestroy: stops locating and drops pending camera callbacks. */
    void destroy() {
        setMyLocationEnabled(false);
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
        markers.clear();
    }
}
