/* Stand-in for the AMap SDK's BitmapDescriptor: an image for a marker or location dot (kept as a resource id). */
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
