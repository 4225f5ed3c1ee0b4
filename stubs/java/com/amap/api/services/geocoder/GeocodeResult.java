/* Stand-in for the AMap SDK's GeocodeResult: the result of a forward geocode (unused, so empty). */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
