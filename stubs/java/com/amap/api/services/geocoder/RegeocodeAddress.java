/* Stand-in for the AMap SDK's RegeocodeAddress: the address found for a reverse-geocoded point. */
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String formatAddress;

    RegeocodeAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    /** The full address, or null when nothing was found within the query radius. */
    public String getFormatAddress() {
        return formatAddress;
    }
}
