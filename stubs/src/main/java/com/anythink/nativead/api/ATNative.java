/* Stand-in for the AT ad SDK: the native ad loader of one placement, served by StandInNetwork. */
package com.anythink.nativead.api;

import android.content.Context;

import com.anythink.core.api.StandInAd;
import com.anythink.core.api.StandInNetwork;

public class ATNative extends StandInAd {
    private ATNativeNetworkListener listener;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        super(placementId, "native");
        this.listener = listener;
    }

    public void setAdListener(ATNativeNetworkListener listener) {
        this.listener = listener;
    }

    public void makeAdRequest() {
        load(() -> listener.onNativeAdLoaded(), adError -> listener.onNativeAdLoadFail(adError));
    }

    /** Hands out the cached native ad, or null when none is cached. */
    public NativeAd getNativeAd() {
        StandInNetwork.Ad ad = take();
        return ad != null ? new NativeAd(ad.info, ad.material) : null;
    }
}
