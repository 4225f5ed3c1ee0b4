/*
 * Stand-in for the AMap SDK's Marker: a marker added to the map. The map that adds it overrides
 * showInfoWindow() to show the InfoWindowAdapter's view; a marker on no map shows nothing.
 */
package com.amap.api.maps.model;

public class Marker {
    private final MarkerOptions options;
    private boolean pixelPositionSet;
    private int pixelX;
    private int pixelY;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    /** Pins the marker to a pixel position inside the map view. */
    public void setPositionByPixels(int x, int y) {
        pixelPositionSet = true;
        pixelX = x;
        pixelY = y;
    }

    public boolean isPixelPositionSet() {
        return pixelPositionSet;
    }

    public int getPixelX() {
        return pixelX;
    }

    public int getPixelY() {
        return pixelY;
    }

    public void showInfoWindow() {
    }

    /** Takes the marker off its map. */
    public void remove() {
    }
}
