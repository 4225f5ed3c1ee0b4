/* Stand-in for the AMap SDK's MarkerOptions: settings for a marker to add to the map. */
package com.amap.api.maps.model;

public final class MarkerOptions {
    private boolean draggable;
    private BitmapDescriptor icon;
    private String snippet;

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public String getSnippet() {
        return snippet;
    }
}
