/*
 * Stand-in for the AMap SDK's GeocodeSearch: reverse geocoding answered from the POI data file.
 * The nearest POI within the query radius gives the address; with none in range the address's
 * getFormatAddress() is null. The answer (code 1000) is posted to the main thread.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.LocalPoiData;
import com.amap.api.services.core.PoiItem;

public class GeocodeSearch {
    /** Coordinate type of AMap (GCJ-02) points. */
    public static final String AMAP = "autonavi";
    /** Result code of a successful search. */
    static final int CODE_SUCCESS = 1000;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(findAddress(query)));
                if (listener != null) {
                    listener.onRegeocodeSearched(result, CODE_SUCCESS);
                }
            }
        });
    }

    /** The address of the nearest POI within the query radius, or null. */
    private static String findAddress(RegeocodeQuery query) {
        LatLonPoint point = query.getPoint();
        if (point == null) {
            return null;
        }
        PoiItem nearest = LocalPoiData.nearest(point.getLatitude(), point.getLongitude());
        if (nearest == null) {
            return null;
        }
        double distance = LocalPoiData.distanceMetres(point.getLatitude(), point.getLongitude(),
                nearest.getLatLonPoint().getLatitude(), nearest.getLatLonPoint().getLongitude());
        return distance <= query.getRadius() ? nearest.getSnippet() : null;
    }
}
