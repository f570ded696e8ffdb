/* Stand-in for the AT ad SDK: a rewarded video of one placement, served by StandInNetwork. */
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.StandInAd;
import com.anythink.core.api.StandInNetwork;

public class ATRewardVideoAd extends StandInAd {
    private ATRewardVideoListener listener;

    public ATRewardVideoAd(Context context, String placementId) {
        super(placementId, "rewarded");
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load(Context context) {
        load(() -> listener.onRewardedVideoAdLoaded(), adError -> listener.onRewardedVideoAdFailed(adError));
    }

    /** Uses up the cached ad and plays it to the end, rewarding the user. */
    public void show(Activity activity) {
        StandInNetwork.Ad ad = take();
        if (ad != null) {
            listener.onRewardedVideoAdPlayStart(ad.info);
            listener.onRewardedVideoAdPlayEnd(ad.info);
            listener.onReward(ad.info);
            listener.onRewardedVideoAdClosed(ad.info);
        }
    }
}
