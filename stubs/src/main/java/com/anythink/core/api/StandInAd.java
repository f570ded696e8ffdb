/* Stand-in for the AT ad SDK: what the ad objects of one placement and format share. */
package com.anythink.core.api;

import java.util.Map;
import java.util.function.Consumer;

public abstract class StandInAd {
    private final String placementId;
    private final String format;

    protected StandInAd(String placementId, String format) {
        this.placementId = placementId;
        this.format = format;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        StandInNetwork.setLocalExtra(placementId, localExtra);
    }

    public ATAdStatusInfo checkAdStatus() {
        return StandInNetwork.status(placementId, format);
    }

    public boolean isAdReady() {
        return StandInNetwork.cached(placementId, format) != null;
    }

    protected void load(Runnable onLoaded, Consumer<AdError> onFailed) {
        StandInNetwork.load(placementId, format, onLoaded, onFailed);
    }

    /** Uses up the cached ad: null when none is cached. */
    protected StandInNetwork.Ad take() {
        return StandInNetwork.take(placementId, format);
    }
}
