package com.applovin.mediation.adsyield.utils;

import android.content.Context;

import com.applovin.mediation.adapter.listeners.MaxAdapterListener;
import com.applovin.mediation.adsyield.BidInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Floor lookup and the records of loaded ads, kept in memory for the process, since adapter
 * instances come and go.
 */
public class FloorPriceManager {
    /** Token of the last load, keyed by placement id and type. */
    private static final Map<String, String> loadedTokens = new HashMap<>();
    /** Type last reported loaded, keyed by placement id. */
    private static final Map<String, String> loadTypes = new HashMap<>();

    /**
     * The bid that the listener carries for the placement, or null when it carries none.
     */
    public static BidInfo getFloorInfo(String placementId, MaxAdapterListener listener) {
        if (listener instanceof BidInfo.Provider) {
            return ((BidInfo.Provider) listener).getBidInfo(placementId);
        }
        return null;
    }

    public static synchronized void saveLoadedPrice(String placementId, String type, String token) {
        loadedTokens.put(placementId + "_" + type, token);
    }

    /**
     * True when the last load recorded for the placement and type was under this token.
     */
    public static synchronized boolean hasLoaded(String placementId, String type, String token) {
        return token != null && token.equals(loadedTokens.get(placementId + "_" + type));
    }

    public static synchronized void recordLoadType(String placementId, String type) {
        loadTypes.put(placementId, type);
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
