/* Stand-in for the AMap SDK's LocationSource: supplies locations to the map's location layer. */
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    /** Starts locating; fixes go to the given (map-owned) listener. */
    void activate(OnLocationChangedListener listener);

    /** Stops locating. */
    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
