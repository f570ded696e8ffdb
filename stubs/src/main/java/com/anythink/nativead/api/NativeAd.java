/*
 * Stand-in for the AT ad SDK: one native ad handed out by ATNative. It renders into an
 * ATNativeAdView and reports its impression and the clicks on its prepared views.
 */
package com.anythink.nativead.api;

import android.view.View;

import com.anythink.core.api.ATAdInfo;

public class NativeAd {
    private final ATAdInfo adInfo;
    private final ATNativeMaterial material;
    private ATNativeEventListener listener;
    private ATNativeAdView adView;
    private boolean destroyed;

    NativeAd(ATAdInfo adInfo, ATNativeMaterial material) {
        this.adInfo = adInfo;
        this.material = material;
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        this.listener = listener;
    }

    public ATNativeMaterial getAdMaterial() {
        return material;
    }

    /** Puts the view under what the ad view already holds, so labels added before stay on top. */
    public void renderAdContainer(ATNativeAdView view, View content) {
        view.addView(content, 0);
    }

    public void prepare(ATNativeAdView view, ATNativePrepareInfo prepareInfo) {
        adView = view;
        for (View clickView : prepareInfo.getClickViewList()) {
            clickView.setOnClickListener(clicked -> {
                if (!destroyed && listener != null) {
                    listener.onAdClicked(adView, adInfo);
                }
            });
        }
        if (listener != null) {
            listener.onAdImpressed(view, adInfo);
        }
    }

    public void destory() {
        destroyed = true;
        if (adView != null) {
            adView.removeAllViews();
        }
    }
}
