/*
 * Takes the adapter through one ordered host session: initialize, a banner, an interstitial, two
 * rewarded loads and a native ad. Before each load, StandInNetwork.serve sets the revenue for that
 * placement. Each load gets its own HostListener, whose bid floor decides whether that revenue
 * fills. Each load callback is awaited before the ad is shown or clicked, because show and click
 * act on the ad that was loaded. onDestroy ends the session.
 */
package com.applovin.mediation.adsyield;

import android.app.Activity;
import android.view.View;

import com.anythink.core.api.StandInNetwork;
import com.anythink.nativead.api.ATNativeMaterial;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.mediation.nativeAds.MaxNativeAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * The host's part, and no more: creates the real MAX SDK and the adapter from it, initializes it,
 * tells the stand-in network what to serve, then loads, shows and clicks each format through the
 * adapter, printing every callback. Run with: mvn -q test -Dtest=MaxHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class MaxHostExample {
    @Test
    public void run() throws Exception {
        Activity activity = HostListener.activity();
        // One adapter on the real SDK instance serves every load below.
        MediationAdapter adapter = new MediationAdapter(HostListener.sdk());
        System.out.println("AT SDK " + adapter.getSdkVersion() + ", adapter " + adapter.getAdapterVersion());

        System.out.println("initialize app_id=appId_appKey:");
        // The app_id holds two parts joined by an underscore; the callback prints the status and
        // any message.
        adapter.initialize(HostParameters.init("appId_appKey", true), activity,
                (status, message) -> System.out.println("  " + status + (message == null ? "" : " " + message)));

        // Serves placement 1001, which the adapter is asked for below as 1001_max; revenue 0.8
        // clears the floor of 0.5, so the banner fills.
        StandInNetwork.serve("1001", 0.8);
        System.out.println("banner 1001_max, revenue 0.8, floor 0.5:");
        HostListener banner = new HostListener(new BidInfo(1.0, "banner-token", 0.5), true);
        adapter.loadAdViewAd(HostParameters.load("1001_max", Map.of("user_id", "u1")), MaxAdFormat.BANNER, activity,
                banner.as(MaxAdViewAdapterListener.class));
        banner.await("onAdViewAdLoaded");
        // The first argument of the loaded callback is the banner view; it is attached to the
        // activity before the click, as a host would place it on screen.
        View bannerView = (View) banner.argument("onAdViewAdLoaded");
        activity.setContentView(bannerView);
        bannerView.performClick();

        StandInNetwork.serve("1002", 1.2);
        System.out.println("interstitial 1002_max, revenue 1.2, floor 1.0:");
        HostListener interstitial = new HostListener(new BidInfo(1.5, "inter-token", 1.0), true);
        adapter.loadInterstitialAd(HostParameters.load("1002_max", Map.of()), activity,
                interstitial.as(MaxInterstitialAdapterListener.class));
        interstitial.await("onInterstitialAdLoaded");
        // Shown with the same listener, so its display callbacks print under the same heading.
        adapter.showInterstitialAd(HostParameters.load("1002_max", Map.of()), activity,
                interstitial.as(MaxInterstitialAdapterListener.class));

        StandInNetwork.serve("1003", 0.2);
        System.out.println("rewarded 1003_max, revenue 0.2, floor 0.5 (below the floor):");
        // Revenue 0.2 under a floor of 0.5 is expected to fail as no fill, so the wait targets the
        // failure callback.
        HostListener lowRewarded = new HostListener(new BidInfo(1.0, "rv-token-1", 0.5), true);
        adapter.loadRewardedAd(HostParameters.load("1003_max", Map.of()), activity,
                lowRewarded.as(MaxRewardedAdapterListener.class));
        lowRewarded.await("onRewardedAdLoadFailed");

        // The same placement is now served at 2.0; a new listener and the new token rv-token-2
        // start a separate load.
        StandInNetwork.serve("1003", 2.0);
        System.out.println("rewarded 1003_max, revenue 2.0, floor 0.5:");
        HostListener rewarded = new HostListener(new BidInfo(1.0, "rv-token-2", 0.5), true);
        adapter.loadRewardedAd(HostParameters.load("1003_max", Map.of()), activity,
                rewarded.as(MaxRewardedAdapterListener.class));
        rewarded.await("onRewardedAdLoaded");
        adapter.showRewardedAd(HostParameters.load("1003_max", Map.of()), activity,
                rewarded.as(MaxRewardedAdapterListener.class));

        // The material supplies the title, body, call to action, both image locations and the
        // labels rendered beside the ad.
        StandInNetwork.serve("1004", 0.9, new ATNativeMaterial("Title", "Body", "Install",
                "https://example.com/icon.png", "https://example.com/main.png", "example.com", "Ad warning", "Ad from Example"));
        System.out.println("native 1004_max, revenue 0.9, floor 0.5:");
        HostListener nativeListener = new HostListener(new BidInfo(1.0, "native-token", 0.5), true);
        adapter.loadNativeAd(HostParameters.load("1004_max", Map.of()), activity,
                nativeListener.as(MaxNativeAdAdapterListener.class));
        nativeListener.await("onNativeAdLoaded");
        MaxNativeAd nativeAd = (MaxNativeAd) nativeListener.argument("onNativeAdLoaded");
        System.out.println("  title=" + nativeAd.getTitle() + " body=" + nativeAd.getBody() + " cta=" + nativeAd.getCallToAction());
        // The host's template is filled by prepareViewForInteraction; only after that does
        // clicking its call-to-action button report a click.
        MaxNativeAdView nativeAdView = NativeTemplate.build(activity);
        nativeAd.prepareViewForInteraction(nativeAdView);
        nativeAdView.getCallToActionButton().performClick();

        System.out.println("onDestroy");
        // Runs last, because nothing after it uses the loaded ads.
        adapter.onDestroy();
    }
}
