/*
 * Stand-in for the AMap SDK's AMapLocationClient: takes its fixes from Android's LocationManager
 * (GPS, network and fused providers). startLocation answers later on the main thread:
 * - error 12 if neither ACCESS_FINE_LOCATION nor ACCESS_COARSE_LOCATION is granted;
 * - otherwise the newest last known location, if any; if there is none (or when locating
 *   continuously) it registers for updates on the main looper and answers each one;
 * - error 4 if no provider is available or enabled and there is no last known location.
 * A fix has error code 0 and the address and city code of the nearest POI in the data file
 * (empty if the file has none). With setOnceLocationLatest(true) the first fix ends locating,
 * and any error answer ends it too. stopLocation and onDestroy stop further answers.
 */
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.amap.api.services.core.LocalPoiData;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    private static final int CODE_SUCCESS = 0;
    private static final int CODE_NO_PROVIDER = 4;
    private static final int CODE_NO_PERMISSION = 12;
    /** LocationManager.FUSED_PROVIDER, which only exists from API 31. */
    private static final String FUSED_PROVIDER = "fused";
    private static final long UPDATE_INTERVAL_MS = 1000;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;
    private boolean destroyed;
    private LocationManager updatesManager;

    private final Runnable locateTask = new Runnable() {
        @Override
        public void run() {
            locate();
        }
    };

    private final LocationListener updatesListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (started && location != null) {
                answerFix(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option != null ? option : new AMapLocationClientOption();
    }

    public void startLocation() {
        if (destroyed) {
            return;
        }
        stopLocation();
        started = true;
        mainHandler.post(locateTask);
    }

    public void stopLocation() {
        started = false;
        mainHandler.removeCallbacks(locateTask);
        if (updatesManager != null) {
            updatesManager.removeUpdates(updatesListener);
            updatesManager = null;
        }
    }

    public void onDestroy() {
        stopLocation();
        destroyed = true;
        listener = null;
    }

    private void locate() {
        if (!started) {
            return;
        }
        if (!isGranted(Manifest.permission.ACCESS_FINE_LOCATION)
                && !isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            answerError(CODE_NO_PERMISSION,
                    "缺少定位权限：未授予 ACCESS_FINE_LOCATION 或 ACCESS_COARSE_LOCATION (location permission missing)");
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = new ArrayList<>();
        if (manager != null) {
            List<String> all = manager.getAllProviders();
            for (String p : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, FUSED_PROVIDER}) {
                if (all != null && all.contains(p)) {
                    providers.add(p);
                }
            }
        }

        Location newest = null;
        for (String p : providers) {
            try {
                Location last = manager.getLastKnownLocation(p);
                if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                    newest = last;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // not allowed or not known: skip this provider
            }
        }
        if (newest != null) {
            answerFix(newest);
            if (!started) {
                return; // answered once, or stopped by the listener
            }
        }

        for (String p : providers) {
            try {
                if (manager.isProviderEnabled(p)) {
                    manager.requestLocationUpdates(p, UPDATE_INTERVAL_MS, 0f, updatesListener, Looper.getMainLooper());
                    updatesManager = manager;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // not allowed or not known: skip this provider
            }
        }
        if (updatesManager == null && newest == null) {
            answerError(CODE_NO_PROVIDER, "没有可用的定位服务：GPS 与网络定位均不可用或未开启 (no location provider enabled)");
        }
    }

    private boolean isGranted(String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    private void answerFix(Location fix) {
        AMapLocation location = new AMapLocation(fix);
        location.setErrorCode(CODE_SUCCESS);
        location.setErrorInfo("success");
        PoiItem poi = LocalPoiData.nearest(fix.getLatitude(), fix.getLongitude());
        if (poi != null) {
            location.setAddress(poi.getSnippet());
            location.setCityCode(poi.getCityCode());
        }
        if (option.isOnceLocationLatest()) {
            stopLocation();
        }
        deliver(location);
    }

    private void answerError(int code, String info) {
        AMapLocation location = new AMapLocation("");
        location.setErrorCode(code);
        location.setErrorInfo(info);
        stopLocation();
        deliver(location);
    }

    private void deliver(AMapLocation location) {
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
