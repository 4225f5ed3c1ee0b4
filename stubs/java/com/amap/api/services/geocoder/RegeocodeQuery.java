/* Stand-in for the AMap SDK's RegeocodeQuery: a point to reverse-geocode and a search radius. */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    private final LatLonPoint point;
    private final float radius;

    /**
     * @param radius     search radius in metres
     * @param latLonType coordinate type, e.g. {@link GeocodeSearch#AMAP}
     */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
    }

    public LatLonPoint getPoint() {
        return point;
    }

    public float getRadius() {
        return radius;
    }
}
