/* Stand-in for the AMap SDK's AMapLocationListener: receives the location client's answers. */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
