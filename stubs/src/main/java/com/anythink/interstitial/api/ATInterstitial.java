/* Stand-in for the AT ad SDK: an interstitial of one placement, served by StandInNetwork. */
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.StandInAd;
import com.anythink.core.api.StandInNetwork;

public class ATInterstitial extends StandInAd {
    private ATInterstitialListener listener;

    public ATInterstitial(Context context, String placementId) {
        super(placementId, "interstitial");
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void load(Context context) {
        load(() -> listener.onInterstitialAdLoaded(), adError -> listener.onInterstitialAdLoadFail(adError));
    }

    /** Uses up the cached ad and plays it through. */
    public void show(Activity activity) {
        StandInNetwork.Ad ad = take();
        if (ad != null) {
            listener.onInterstitialAdShow(ad.info);
            listener.onInterstitialAdClose(ad.info);
        }
    }
}
