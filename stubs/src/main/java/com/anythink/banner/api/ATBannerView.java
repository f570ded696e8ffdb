/*
 * Stand-in for the AT ad SDK: a banner view served by StandInNetwork. It reports a show once it
 * is on a window with an ad, and a click when clicked.
 */
package com.anythink.banner.api;

import android.content.Context;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.StandInNetwork;

import java.util.Map;

public class ATBannerView extends FrameLayout {
    private static final String FORMAT = "banner";
    private String placementId;
    private ATBannerListener listener;
    /** The ad that the view shows. */
    private ATAdInfo shownAd;

    public ATBannerView(Context context) {
        super(context);
        setOnClickListener(view -> {
            if (shownAd != null && listener != null) {
                listener.onBannerClicked(shownAd);
            }
        });
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        StandInNetwork.setLocalExtra(placementId, localExtra);
    }

    public void loadAd() {
        StandInNetwork.load(placementId, FORMAT, () -> listener.onBannerLoaded(),
                adError -> listener.onBannerFailed(adError));
    }

    public ATAdStatusInfo checkAdStatus() {
        return StandInNetwork.status(placementId, FORMAT);
    }

    /** Shows the ad cached for the placement. */
    public void timeUpRefreshView() {
        StandInNetwork.Ad ad = StandInNetwork.cached(placementId, FORMAT);
        shownAd = ad != null ? ad.info : null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (shownAd != null && listener != null) {
            listener.onBannerShow(shownAd);
        }
    }

    public void destroy() {
        StandInNetwork.take(placementId, FORMAT);
        shownAd = null;
    }
}
