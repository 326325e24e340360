// Stand-in for the AMap search SDK (com.amap.api.services.poisearch.PoiSearch): searches the
// stand-in place list (com.amap.api.services.core.Places) by keyword and city, and, with a bound,
// around a point within a radius (nearest first when asked). searchPOIAsyn posts the requested page
// (page numbers start at 0) to the listener on the main looper with code 0.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);
    }

    /**
     * A keyword search in a city (the place list has no categories, so the category is not used).
     * Two queries are equal only if they are the same object.
     */
    public static class Query {
        /**
         * Unlike the SDK's Query, there are no getters such as getPageNum, so code holding a
         * result cannot ask its query which page it was.
         */
        private final String keyword;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = Math.max(1, pageSize);
        }

        public void setPageNum(int pageNum) {
            this.pageNum = Math.max(0, pageNum);
        }
    }

    /** The circle to search in: a centre, a radius in metres and whether to sort nearest first. */
    public static class SearchBound {
        /**
         * Only a circle: the SDK's SearchBound also takes a rectangle or a polygon.
         */
        private final LatLonPoint center;
        private final int radius;
        private final boolean distanceSort;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.radius = radiusInMeters;
            this.distanceSort = isDistanceSort;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    /**
     * The context is neither kept nor used; the search never goes over the network.
     */
    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        List<PoiItem> all = bound == null
                ? Places.search(query.keyword, query.city, null, 0, false)
                : Places.search(query.keyword, query.city, bound.center, bound.radius, bound.distanceSort);
        int from = Math.min(all.size(), query.pageNum * query.pageSize);
        int to = Math.min(all.size(), from + query.pageSize);
        final PoiResult result = new PoiResult(query, new ArrayList<PoiItem>(all.subList(from, to)));
        final OnPoiSearchListener target = listener;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onPoiSearched(result, 0);
                }
            }
        });
    }
}
