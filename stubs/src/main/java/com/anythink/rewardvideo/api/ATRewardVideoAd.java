/* Stand-in for the AT ad SDK: a rewarded video of one placement, served by StandInNetwork. */
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.StandInNetwork;

import java.util.Map;

public class ATRewardVideoAd {
    private static final String FORMAT = "rewarded";
    private final String placementId;
    private ATRewardVideoListener listener;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        StandInNetwork.setLocalExtra(placementId, localExtra);
    }

    public void load(Context context) {
        StandInNetwork.load(placementId, FORMAT, () -> listener.onRewardedVideoAdLoaded(),
                adError -> listener.onRewardedVideoAdFailed(adError));
    }

    public ATAdStatusInfo checkAdStatus() {
        return StandInNetwork.status(placementId, FORMAT);
    }

    public boolean isAdReady() {
        return StandInNetwork.cached(placementId, FORMAT) != null;
    }

    /** Uses up the cached ad and plays it to the end, rewarding the user. */
    public void show(Activity activity) {
        StandInNetwork.Ad ad = StandInNetwork.take(placementId, FORMAT);
        if (ad != null) {
            listener.onRewardedVideoAdPlayStart(ad.info);
            listener.onRewardedVideoAdPlayEnd(ad.info);
            listener.onReward(ad.info);
            listener.onRewardedVideoAdClosed(ad.info);
        }
    }
}
