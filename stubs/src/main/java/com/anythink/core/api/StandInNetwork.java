/*
 * Stand-in for the AT ad SDK, which no registry serves: the network's side of it. The host
 * example and the tests say here, per placement id, what the network serves, and read what the
 * SDK was given. Loaded ads are cached per placement and format, shared by every ad object of
 * that placement.
 */
package com.anythink.core.api;

import android.os.Handler;
import android.os.Looper;

import com.anythink.nativead.api.ATNativeMaterial;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public final class StandInNetwork {
    /** Code of the failure for a placement that nobody set. */
    private static final int NO_FILL_CODE = 4001;

    /** One answer of the network: an ad (its info and, for native, its material) or an error. */
    public static final class Ad {
        public final ATAdInfo info;
        public final ATNativeMaterial material;
        private final AdError error;

        private Ad(ATAdInfo info, ATNativeMaterial material, AdError error) {
            this.info = info;
            this.material = material;
            this.error = error;
        }
    }

    private static final Map<String, Ad> served = new HashMap<>();
    private static final Map<String, Ad> cache = new HashMap<>();
    private static final Map<String, Map<String, Object>> localExtras = new HashMap<>();
    static String appId;
    static String appKey;
    static Integer gdprLevel;
    static boolean networkLogDebug;
    static Map<String, Object> customMap;

    private StandInNetwork() {
    }

    /** Forgets what was served, cached and given. */
    public static synchronized void reset() {
        served.clear();
        cache.clear();
        localExtras.clear();
        appId = null;
        appKey = null;
        gdprLevel = null;
        networkLogDebug = false;
        customMap = null;
    }

    public static synchronized void serve(String placementId, double publisherRevenue) {
        serve(placementId, publisherRevenue, null);
    }

    public static synchronized void serve(String placementId, double publisherRevenue, ATNativeMaterial material) {
        served.put(placementId, new Ad(new ATAdInfo(publisherRevenue), material, null));
    }

    public static synchronized void fail(String placementId, int code) {
        served.put(placementId, new Ad(null, null, new AdError(code, "load failed with code " + code)));
    }

    public static String appId() {
        return appId;
    }

    public static String appKey() {
        return appKey;
    }

    public static Integer gdprLevel() {
        return gdprLevel;
    }

    public static boolean networkLogDebug() {
        return networkLogDebug;
    }

    public static Map<String, Object> customMap() {
        return customMap;
    }

    /** The local extras last given to an ad object of the placement. */
    public static synchronized Map<String, Object> localExtra(String placementId) {
        return localExtras.get(placementId);
    }

    // What the stand-in's ad objects call.

    public static synchronized void setLocalExtra(String placementId, Map<String, Object> localExtra) {
        localExtras.put(placementId, localExtra);
    }

    /**
     * Answers a load on the main thread, never from inside the call: caches the served ad and
     * runs onLoaded, or hands onFailed the error (no fill for a placement nobody set).
     */
    public static void load(String placementId, String format, Runnable onLoaded, Consumer<AdError> onFailed) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Ad ad;
            synchronized (StandInNetwork.class) {
                ad = served.get(placementId);
                if (ad == null) {
                    ad = new Ad(null, null, new AdError(NO_FILL_CODE, "no fill for placement " + placementId));
                } else if (ad.error == null) {
                    cache.put(placementId + "/" + format, ad);
                }
            }
            if (ad.error != null) {
                onFailed.accept(ad.error);
            } else {
                onLoaded.run();
            }
        });
    }

    public static synchronized Ad cached(String placementId, String format) {
        return cache.get(placementId + "/" + format);
    }

    /** Removes the cached ad and hands it out, or null when none is cached. */
    public static synchronized Ad take(String placementId, String format) {
        return cache.remove(placementId + "/" + format);
    }

    public static ATAdStatusInfo status(String placementId, String format) {
        Ad ad = cached(placementId, format);
        return new ATAdStatusInfo(ad != null ? ad.info : null);
    }
}
