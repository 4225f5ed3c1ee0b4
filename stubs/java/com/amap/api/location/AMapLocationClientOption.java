/* Stand-in for the AMap SDK's AMapLocationClientOption: settings for AMapLocationClient. */
package com.amap.api.location;

public class AMapLocationClientOption {

    /* Stand-in for the AMap SDK's AMapLocationMode: which sources to locate with (only recorded here). */
    public enum AMapLocationMode {
        Hight_Accuracy
    }

    private boolean onceLocationLatest;
    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;

    /** true: answer once (with the newest fix) and then stop. */
    public void setOnceLocationLatest(boolean onceLocationLatest) {
        this.onceLocationLatest = onceLocationLatest;
    }

    boolean isOnceLocationLatest() {
        return onceLocationLatest;
    }

    public void setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
    }

    AMapLocationMode getLocationMode() {
        return locationMode;
    }
}
