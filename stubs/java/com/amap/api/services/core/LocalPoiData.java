/*
 * Stand-in helper with no counterpart in the AMap SDK: loads the POI data file /amap/pois.csv
 * (header line, then name,address,latitude,longitude,cityCode; UTF-8; fields hold no commas) that
 * the stand-in location client, POI search and reverse geocoder answer from.
 */
package com.amap.api.services.core;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LocalPoiData {
    public static final String RESOURCE = "/amap/pois.csv";
    /** The earth radius the distances are measured on, in metres. */
    public static final double EARTH_RADIUS = 6378137;

    private static final String TAG = "LocalPoiData";
    private static List<PoiItem> pois;

    private LocalPoiData() {
    }

    /** All POIs of the data file, in file order (empty if the file is missing). */
    public static synchronized List<PoiItem> all() {
        if (pois == null) {
            pois = Collections.unmodifiableList(load());
        }
        return pois;
    }

    /** The POI closest to the given point, or null if the file has none. */
    public static PoiItem nearest(double latitude, double longitude) {
        PoiItem best = null;
        double bestDistance = Double.MAX_VALUE;
        for (PoiItem poi : all()) {
            double d = distanceMetres(latitude, longitude,
                    poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude());
            if (d < bestDistance) {
                bestDistance = d;
                best = poi;
            }
        }
        return best;
    }

    /** Haversine distance in metres on a sphere of radius {@link #EARTH_RADIUS}. */
    public static double distanceMetres(double lat1, double lon1, double lat2, double lon2) {
        double a = Math.toRadians(lat1 - lat2);
        double b = Math.toRadians(lon1 - lon2);
        double h = Math.pow(Math.sin(a / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(b / 2), 2);
        return 2 * Math.asin(Math.sqrt(h)) * EARTH_RADIUS;
    }

    private static List<PoiItem> load() {
        List<PoiItem> result = new ArrayList<>();
        InputStream in = LocalPoiData.class.getResourceAsStream(RESOURCE);
        if (in == null) {
            Log.w(TAG, RESOURCE + " not found on the class path");
            return result;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, Charset.forName("UTF-8")))) {
            reader.readLine(); // header
            String line;
            while ((line = reader.readLine()) != null) {
                String[] f = line.split(",", -1);
                if (f.length < 5 || line.trim().isEmpty()) {
                    continue;
                }
                try {
                    LatLonPoint point = new LatLonPoint(Double.parseDouble(f[2].trim()), Double.parseDouble(f[3].trim()));
                    result.add(new PoiItem(f[0].trim(), f[1].trim(), point, f[4].trim()));
                } catch (NumberFormatException e) {
                    Log.w(TAG, "skipping bad line: " + line);
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "cannot read " + RESOURCE, e);
        }
        return result;
    }
}
