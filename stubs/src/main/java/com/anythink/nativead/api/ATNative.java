/* Stand-in for the AT ad SDK: the native ad loader of one placement, served by StandInNetwork. */
package com.anythink.nativead.api;

import android.content.Context;

import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.StandInNetwork;

import java.util.Map;

public class ATNative {
    private static final String FORMAT = "native";
    private final String placementId;
    private ATNativeNetworkListener listener;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setAdListener(ATNativeNetworkListener listener) {
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        StandInNetwork.setLocalExtra(placementId, localExtra);
    }

    public void makeAdRequest() {
        StandInNetwork.load(placementId, FORMAT, () -> listener.onNativeAdLoaded(),
                adError -> listener.onNativeAdLoadFail(adError));
    }

    public ATAdStatusInfo checkAdStatus() {
        return StandInNetwork.status(placementId, FORMAT);
    }

    /** Hands out the cached native ad, or null when none is cached. */
    public NativeAd getNativeAd() {
        StandInNetwork.Ad ad = StandInNetwork.take(placementId, FORMAT);
        return ad != null ? new NativeAd(ad.info, ad.material) : null;
    }
}
