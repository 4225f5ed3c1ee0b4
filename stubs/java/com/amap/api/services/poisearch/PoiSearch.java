/*
 * Stand-in for the AMap SDK's PoiSearch: keyword search answered from the POI data file.
 * A POI matches when its name contains the (trimmed) keyword and, if the query's city is not
 * empty, its city code equals that city. Matches keep file order and are cut into pages of
 * getPageSize() items; page 1 is the first page. An empty keyword matches nothing (an empty page).
 * The category (type) is not used: the data file has none. The answer (code 1000) is posted to
 * the main thread.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LocalPoiData;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    /** Result code of a successful search. */
    static final int CODE_SUCCESS = 1000;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    /* Stand-in for the AMap SDK's PoiSearch.Query: keyword, city and paging. */
    public static class Query {
        private final String queryString;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;

        /**
         * @param city city code to search in; null or empty searches every city
         */
        public Query(String queryString, String category, String city) {
            this.queryString = queryString;
            this.city = city;
        }

        public String getQueryString() {
            return queryString;
        }

        public String getCity() {
            return city;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getPageNum() {
            return pageNum;
        }

        /** Page to return, counted from 1. */
        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        final ArrayList<PoiItem> page = search(query.getQueryString(), query.getCity(),
                query.getPageSize(), query.getPageNum());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(new PoiResult(query, page), CODE_SUCCESS);
                }
            }
        });
    }

    private static ArrayList<PoiItem> search(String keyword, String city, int pageSize, int pageNum) {
        ArrayList<PoiItem> page = new ArrayList<>();
        String key = keyword == null ? "" : keyword.trim();
        if (key.isEmpty()) {
            return page;
        }
        List<PoiItem> matches = new ArrayList<>();
        for (PoiItem poi : LocalPoiData.all()) {
            boolean cityMatches = city == null || city.isEmpty() || city.equals(poi.getCityCode());
            if (cityMatches && poi.getTitle().contains(key)) {
                matches.add(poi);
            }
        }
        int size = pageSize > 0 ? pageSize : 20;
        int first = (Math.max(pageNum, 1) - 1) * size;
        for (int i = first; i < matches.size() && i < first + size; i++) {
            page.add(matches.get(i));
        }
        return page;
    }
}
