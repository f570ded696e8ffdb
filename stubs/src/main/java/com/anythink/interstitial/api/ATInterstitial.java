/* Stand-in for the AT ad SDK: an interstitial of one placement, served by StandInNetwork. */
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.StandInNetwork;

import java.util.Map;

public class ATInterstitial {
    private static final String FORMAT = "interstitial";
    private final String placementId;
    private ATInterstitialListener listener;

    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        StandInNetwork.setLocalExtra(placementId, localExtra);
    }

    public void load(Context context) {
        StandInNetwork.load(placementId, FORMAT, () -> listener.onInterstitialAdLoaded(),
                adError -> listener.onInterstitialAdLoadFail(adError));
    }

    public ATAdStatusInfo checkAdStatus() {
        return StandInNetwork.status(placementId, FORMAT);
    }

    public boolean isAdReady() {
        return StandInNetwork.cached(placementId, FORMAT) != null;
    }

    /** Uses up the cached ad and plays it through. */
    public void show(Activity activity) {
        StandInNetwork.Ad ad = StandInNetwork.take(placementId, FORMAT);
        if (ad != null) {
            listener.onInterstitialAdShow(ad.info);
            listener.onInterstitialAdClose(ad.info);
        }
    }
}
