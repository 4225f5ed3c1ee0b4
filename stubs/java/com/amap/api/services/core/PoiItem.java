/* Stand-in for the AMap SDK's PoiItem: one point of interest (name, address, position, city code). */
package com.amap.api.services.core;

public class PoiItem {
    private final String title;
    private final String snippet;
    private final LatLonPoint latLonPoint;
    private final String cityCode;

    /**
     * @param title   the POI's name
     * @param snippet the POI's address
     */
    public PoiItem(String title, String snippet, LatLonPoint latLonPoint, String cityCode) {
        this.title = title;
        this.snippet = snippet;
        this.latLonPoint = latLonPoint;
        this.cityCode = cityCode;
    }

    public String getTitle() {
        return title;
    }

    /** The POI's address. */
    public String getSnippet() {
        return snippet;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getCityCode() {
        return cityCode;
    }
}
