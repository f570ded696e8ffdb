/*
 * Each test starts from a reset StandInNetwork, a fresh activity and a fresh adapter. It sets what
 * the network serves or fails for each placement, drives loads and shows through HostListener
 * proxies, and then checks three things: the recorded callback names, the MaxError codes, and what
 * the network was given. A placement id reaches the network without its _max suffix, so 3001_max
 * is read back as 3001. Floors of 0.5 against revenues of 0.4 and 0.6 cover both sides of the fill
 * check, and repeated tokens cover reuse of a loaded ad. Tests run the main looper with idle
 * before checking, except native loads, which use await.
 */
package com.applovin.mediation.adsyield;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.StandInNetwork;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeMaterial;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.mediation.nativeAds.MaxNativeAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Each job of the adapter, called as the MAX host calls it, with the real SDK classes and the
 * stand-in AT network.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationAdapterTest {
    /**
     * Shared native material with no main image; its last three strings are what the native test
     * expects as labels, with the final one shown first.
     */
    private static final ATNativeMaterial MATERIAL = new ATNativeMaterial("Title", "Body", "Install",
            "https://example.com/icon.png", null, "example.com", "Warning", "Ad from Example");

    private Activity activity;
    private MediationAdapter adapter;

    @Before
    public void setUp() throws Exception {
        // Clears what earlier tests served, failed or recorded, so one test's setup does not carry
        // into the next.
        StandInNetwork.reset();
        activity = HostListener.activity();
        // Each test gets a new adapter, but the static sInitialized flag outlives it, which is why
        // initialize tests call newProcess.
        adapter = new MediationAdapter(HostListener.sdk());
    }

    /**
     * Checks both the MAX code and the network's own code carried in the same error; the argument
     * must be a MaxError.
     */
    private static void assertError(Object error, int code, int networkCode) {
        assertEquals(code, ((MaxError) error).getCode());
        assertEquals(networkCode, ((MaxError) error).getMediatedNetworkErrorCode());
    }

    /**
     * The array is read as soon as initialize returns, so these tests expect the callback to have
     * run by then.
     */
    private String[] initialize(String appId, Boolean consent) throws Exception {
        String[] result = new String[2];
        adapter.initialize(HostParameters.init(appId, consent), activity, (status, message) -> {
            result[0] = status.name();
            result[1] = message;
        });
        return result;
    }

    /** Lets the next initialize claim the SDK set-up, as in a new process. */
    private static void newProcess() throws Exception {
        // get(null) works because the field is static; set(false) makes the next initialize behave
        // as the first.
        Field field = MediationAdapter.class.getDeclaredField("sInitialized");
        field.setAccessible(true);
        ((AtomicBoolean) field.get(null)).set(false);
        StandInNetwork.reset();
    }

    @Test
    public void initializeStartsTheSdkOncePerProcess() throws Exception {
        // The versions are read with no initialize before them.
        assertEquals("stand-in-1.0", adapter.getSdkVersion());
        assertEquals("1.0.0", adapter.getAdapterVersion());

        newProcess();
        // abc_xyz splits at the underscore into app id abc and key xyz; the checks below map
        // consent true to GDPR level 0, false to 1, and null to no level.
        String[] result = initialize("abc_xyz", true);
        assertEquals(MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS.name(), result[0]);
        assertEquals("abc", StandInNetwork.appId());
        assertEquals("xyz", StandInNetwork.appKey());
        assertEquals(Integer.valueOf(0), StandInNetwork.gdprLevel());
        // Network debug logging is expected on; HostListener.sdk builds the SDK with verbose
        // logging.
        assertTrue(StandInNetwork.networkLogDebug());
        assertEquals(Map.of("mediation_platform", "max"), StandInNetwork.customMap());

        // Reset without newProcess leaves the init flag set, so a second initialize reports
        // success without passing other_key on, and appId stays null.
        StandInNetwork.reset();
        assertEquals(MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS.name(), initialize("other_key", false)[0]);
        assertNull("a later call leaves the SDK alone", StandInNetwork.appId());

        newProcess();
        initialize("abc_xyz", false);
        assertEquals(Integer.valueOf(1), StandInNetwork.gdprLevel());
        newProcess();
        initialize("abc_xyz", null);
        assertNull(StandInNetwork.gdprLevel());

        // An app_id with no underscore or with two of them fails with the message init failed, and
        // the network gets no app id.
        for (String appId : new String[]{"abc", "a_b_c"}) {
            newProcess();
            result = initialize(appId, true);
            assertEquals(MaxAdapter.InitializationStatus.INITIALIZED_FAILURE.name(), result[0]);
            assertEquals("init failed", result[1]);
            assertNull(StandInNetwork.appId());
        }
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void adViewLoadsSizedBannersAgainstTheFloor() throws Exception {
        MaxAdFormat[] formats = {MaxAdFormat.BANNER, MaxAdFormat.MREC, MaxAdFormat.LEADER};
        // Each format's dp size doubled: banner 320x50 gives 640x100, MREC 300x250 gives 600x500,
        // leader 728x90 gives 1456x180.
        int[][] sizes = {{640, 100}, {600, 500}, {1456, 180}};
        for (int i = 0; i < formats.length; i++) {
            // Placements 2000, 2001 and 2002, each served at 0.8, above the 0.5 floor.
            StandInNetwork.serve("200" + i, 0.8);
            HostListener listener = new HostListener(new BidInfo(1, "banner-" + i, 0.5), false);
            adapter.loadAdViewAd(HostParameters.load("200" + i + "_max", Map.of("user", "u1")), formats[i], activity,
                    listener.as(MaxAdViewAdapterListener.class));
            HostListener.idle();
            assertTrue(listener.argument("onAdViewAdLoaded") instanceof ATBannerView);
            // Width and height are added beside the host's own extras rather than replacing them,
            // so user u1 is still there.
            assertEquals(Map.of("key_width", sizes[i][0], "key_height", sizes[i][1], "user", "u1"),
                    StandInNetwork.localExtra("200" + i));
        }

        StandInNetwork.serve("2010", 0.8);
        HostListener listener = new HostListener(new BidInfo(1, "banner-10", 0.5), false);
        // A height the host already set is kept: 60 reaches the network instead of the computed
        // 100.
        adapter.loadAdViewAd(HostParameters.load("2010_max", Map.of("key_height", 60)), MaxAdFormat.BANNER, activity,
                listener.as(MaxAdViewAdapterListener.class));
        HostListener.idle();
        assertEquals(60, StandInNetwork.localExtra("2010").get("key_height"));
        View banner = (View) listener.argument("onAdViewAdLoaded");
        activity.setContentView(banner);
        banner.performClick();
        // After attaching and clicking, the listener holds exactly these three callbacks, each
        // once, in this order.
        assertEquals(List.of("onAdViewAdLoaded", "onAdViewAdDisplayed", "onAdViewAdClicked"), listener.events);

        StandInNetwork.serve("2011", 0.4);
        HostListener low = new HostListener(new BidInfo(1, "banner-11", 0.5), false);
        // Null local extras are accepted; 0.4 under the 0.5 floor yields only a failure, NO_FILL
        // with network code 1.
        adapter.loadAdViewAd(HostParameters.load("2011_max", null), MaxAdFormat.MREC, activity,
                low.as(MaxAdViewAdapterListener.class));
        HostListener.idle();
        assertEquals(List.of("onAdViewAdLoadFailed"), low.events);
        assertError(low.argument("onAdViewAdLoadFailed"), MaxAdapterError.ERROR_CODE_NO_FILL, 1);
    }

    @Test
    public void interstitialChecksTheFloorAndReusesTheLoadOfItsToken() throws Exception {
        StandInNetwork.serve("3001", 0.4);
        HostListener low = new HostListener(new BidInfo(1, "inter-1", 0.5), false);
        adapter.loadInterstitialAd(HostParameters.load("3001_max", null), activity, low.as(MaxInterstitialAdapterListener.class));
        HostListener.idle();
        assertError(low.argument("onInterstitialAdLoadFailed"), MaxAdapterError.ERROR_CODE_NO_FILL, 1);

        StandInNetwork.serve("3001", 0.6);
        HostListener first = new HostListener(new BidInfo(1, "inter-2", 0.5), false);
        // At 0.6 the same placement fills, and its extras reach the network unchanged.
        adapter.loadInterstitialAd(HostParameters.load("3001_max", Map.of("a", 1)), activity, first.as(MaxInterstitialAdapterListener.class));
        HostListener.idle();
        assertEquals(List.of("onInterstitialAdLoaded"), first.events);
        assertEquals(Map.of("a", 1), StandInNetwork.localExtra("3001"));

        // The network would fail now: only a re-check of the ad loaded under the token passes.
        StandInNetwork.fail("3001", 3003);
        // Same token inter-2 as the loaded ad: the loaded callback comes before any idle and
        // despite the 3003 failure, so the earlier load is reused.
        HostListener again = new HostListener(new BidInfo(1, "inter-2", 0.5), false);
        MaxInterstitialAdapterListener listener = again.as(MaxInterstitialAdapterListener.class);
        adapter.loadInterstitialAd(HostParameters.load("3001_max", null), activity, listener);
        assertEquals(List.of("onInterstitialAdLoaded"), again.events);

        adapter.showInterstitialAd(HostParameters.load("3001_max", null), activity, listener);
        // Two shows of one load: the first displays and hides, the second fails with AD_NOT_READY
        // and network code 2.
        adapter.showInterstitialAd(HostParameters.load("3001_max", null), activity, listener);
        assertEquals(List.of("onInterstitialAdLoaded", "onInterstitialAdDisplayed", "onInterstitialAdHidden",
                "onInterstitialAdDisplayFailed"), again.events);
        assertError(again.argument("onInterstitialAdDisplayFailed"), MaxAdapterError.ERROR_CODE_AD_NOT_READY, 2);

        // A fresh token needs a real load, which now fails; the network's 3003 travels inside
        // NO_FILL.
        HostListener failed = new HostListener(new BidInfo(1, "inter-3", 0.5), false);
        adapter.loadInterstitialAd(HostParameters.load("3001_max", null), activity, failed.as(MaxInterstitialAdapterListener.class));
        HostListener.idle();
        assertError(failed.argument("onInterstitialAdLoadFailed"), MaxAdapterError.ERROR_CODE_NO_FILL, 3003);
    }

    @Test
    public void rewardedChecksTheFloorAndPlaysThrough() throws Exception {
        StandInNetwork.serve("4001", 0.4);
        HostListener low = new HostListener(new BidInfo(1, "rv-1", 0.5), false);
        // Below the floor, rewarded fails like the interstitial: NO_FILL with code 1.
        adapter.loadRewardedAd(HostParameters.load("4001_max", null), activity, low.as(MaxRewardedAdapterListener.class));
        HostListener.idle();
        assertError(low.argument("onRewardedAdLoadFailed"), MaxAdapterError.ERROR_CODE_NO_FILL, 1);

        StandInNetwork.serve("4001", 0.6);
        HostListener first = new HostListener(new BidInfo(1, "rv-2", 0.5), false);
        adapter.loadRewardedAd(HostParameters.load("4001_max", null), activity, first.as(MaxRewardedAdapterListener.class));
        HostListener.idle();
        StandInNetwork.fail("4001", 3003);
        // Same token rv-2 as the load just made, so this load and both shows use that ad although
        // the network now fails.
        HostListener listener = new HostListener(new BidInfo(1, "rv-2", 0.5), false);
        MaxRewardedAdapterListener rewarded = listener.as(MaxRewardedAdapterListener.class);
        adapter.loadRewardedAd(HostParameters.load("4001_max", null), activity, rewarded);
        adapter.showRewardedAd(HostParameters.load("4001_max", null), activity, rewarded);
        adapter.showRewardedAd(HostParameters.load("4001_max", null), activity, rewarded);
        // A full play reports display, video start, completion, the reward and hidden; the second
        // show adds only a display failure.
        assertEquals(List.of("onRewardedAdLoaded", "onRewardedAdDisplayed", "onRewardedAdVideoStarted",
                "onRewardedAdVideoCompleted", "onUserRewarded", "onRewardedAdHidden", "onRewardedAdDisplayFailed"), listener.events);
        assertError(listener.argument("onRewardedAdDisplayFailed"), MaxAdapterError.ERROR_CODE_AD_NOT_READY, 2);

        // A null token and a zero floor: this load goes to the network, which fails with 3003.
        HostListener failed = new HostListener(new BidInfo(0, null, 0), false);
        adapter.loadRewardedAd(HostParameters.load("4001_max", null), activity, failed.as(MaxRewardedAdapterListener.class));
        HostListener.idle();
        assertError(failed.argument("onRewardedAdLoadFailed"), MaxAdapterError.ERROR_CODE_NO_FILL, 3003);
    }

    /** The labels that rendering adds in a row over the ad beside the template's main view. */
    private static List<View> labels(MaxNativeAdView view) {
        // The template's main view sits inside the ad view; every other child of the ad view is a
        // row of labels, flattened here in order.
        View main = view.getMainView();
        ViewGroup adView = (ViewGroup) main.getParent();
        List<View> labels = new ArrayList<>();
        for (int i = 0; i < adView.getChildCount(); i++) {
            if (adView.getChildAt(i) != main) {
                ViewGroup row = (ViewGroup) adView.getChildAt(i);
                for (int j = 0; j < row.getChildCount(); j++) {
                    labels.add(row.getChildAt(j));
                }
            }
        }
        return labels;
    }

    private MaxNativeAd loadNative(String placementId, HostListener listener) throws Exception {
        // Waits with await rather than one idle, polling for up to five seconds until the loaded
        // callback comes.
        adapter.loadNativeAd(HostParameters.load(placementId + "_max", null), activity, listener.as(MaxNativeAdAdapterListener.class));
        listener.await("onNativeAdLoaded");
        return (MaxNativeAd) listener.argument("onNativeAdLoaded");
    }

    @Test
    public void nativeChecksTheFloorAndRendersWithLabels() throws Exception {
        StandInNetwork.serve("5001", 0.4, MATERIAL);
        // 0.4 under 0.5: the failure is the only callback recorded.
        HostListener low = new HostListener(new BidInfo(1, "native-1", 0.5), false);
        adapter.loadNativeAd(HostParameters.load("5001_max", null), activity, low.as(MaxNativeAdAdapterListener.class));
        HostListener.idle();
        assertEquals(List.of("onNativeAdLoadFailed"), low.events);

        StandInNetwork.serve("5001", 0.6, MATERIAL);
        HostListener listener = new HostListener(new BidInfo(1, "native-2", 0.5), false);
        MaxNativeAd ad = loadNative("5001", listener);
        assertEquals("Title", ad.getTitle());
        assertEquals("Body", ad.getBody());
        assertEquals("Install", ad.getCallToAction());

        MaxNativeAdView view = NativeTemplate.build(activity);
        ad.prepareViewForInteraction(view);
        // Rendering wraps the template's main view in an ATNativeAdView that is placed inside the
        // template itself.
        assertSame(view, ((ATNativeAdView) view.getMainView().getParent()).getParent());
        List<String> texts = new ArrayList<>();
        for (View label : labels(view)) {
            texts.add(((TextView) label).getText().toString());
        }
        // Labels come in one row as source, domain and warning.
        assertEquals(List.of("Ad from Example", "example.com", "Warning"), texts);
        view.getCallToActionButton().performClick();
        assertEquals(List.of("onNativeAdLoaded", "onNativeAdDisplayed", "onNativeAdClicked"), listener.events);

        TextView domain = new TextView(activity);
        // Registers a domain view for the whole process; the finally block clears it so later
        // tests render their own labels.
        MediationAdapter.setDomainView(domain);
        try {
            MaxNativeAd second = loadNative("5001", new HostListener(new BidInfo(1, "native-3", 0.5), false));
            MaxNativeAdView secondView = NativeTemplate.build(activity);
            second.prepareViewForInteraction(secondView);
            List<View> labels = labels(secondView);
            // The registered view takes the domain slot at index 1 and is left with empty text.
            assertSame(domain, labels.get(1));
            assertEquals("", domain.getText().toString());

            MaxNativeAd third = loadNative("5001", new HostListener(new BidInfo(1, "native-4", 0.5), false));
            MaxNativeAdView thirdView = NativeTemplate.build(activity);
            third.prepareViewForInteraction(thirdView);
            // A later ad takes the same registered view, so it is found in the newest ad's row.
            assertSame("the registered view moves to the next ad", domain, labels(thirdView).get(1));
        } finally {
            MediationAdapter.setDomainView(null);
        }
    }

    @Test
    public void onDestroyReleasesTheNativeAdAndTheBanner() throws Exception {
        StandInNetwork.serve("6001", 0.8);
        // A listener with no bid; loads still fill.
        HostListener banner = new HostListener(null, false);
        adapter.loadAdViewAd(HostParameters.load("6001_max", null), MaxAdFormat.BANNER, activity, banner.as(MaxAdViewAdapterListener.class));
        HostListener.idle();
        ATBannerView bannerView = (ATBannerView) banner.argument("onAdViewAdLoaded");

        StandInNetwork.serve("6002", 0.8, MATERIAL);
        HostListener listener = new HostListener(null, false);
        MaxNativeAdView view = NativeTemplate.build(activity);
        loadNative("6002", listener).prepareViewForInteraction(view);
        ATNativeAdView adView = (ATNativeAdView) view.getMainView().getParent();

        // One onDestroy releases both: the banner then reports no top ad and the native ad view is
        // emptied.
        adapter.onDestroy();
        assertNull(bannerView.checkAdStatus().getATTopAdInfo());
        assertEquals(0, adView.getChildCount());
        // After destroy the click adds no clicked event.
        view.getCallToActionButton().performClick();
        assertEquals(List.of("onNativeAdLoaded", "onNativeAdDisplayed"), listener.events);
    }

    @Test
    public void emptyPlacementIdFailsEveryLoad() throws Exception {
        HostListener listener = new HostListener(null, false);
        // One listener serves all four formats, so its event list shows each failure in call
        // order.
        adapter.loadAdViewAd(HostParameters.load("", Map.of()), MaxAdFormat.BANNER, activity, listener.as(MaxAdViewAdapterListener.class));
        adapter.loadInterstitialAd(HostParameters.load("", Map.of()), activity, listener.as(MaxInterstitialAdapterListener.class));
        adapter.loadRewardedAd(HostParameters.load("", Map.of()), activity, listener.as(MaxRewardedAdapterListener.class));
        adapter.loadNativeAd(HostParameters.load("", Map.of()), activity, listener.as(MaxNativeAdAdapterListener.class));
        HostListener.idle();
        assertEquals(List.of("onAdViewAdLoadFailed", "onInterstitialAdLoadFailed", "onRewardedAdLoadFailed", "onNativeAdLoadFailed"),
                listener.events);
        MaxError error = (MaxError) listener.argument("onNativeAdLoadFailed");
        // An INTERNAL_ERROR with network code 0, whose message names the bad parameter.
        assertError(error, MaxAdapterError.ERROR_CODE_INTERNAL_ERROR, 0);
        assertEquals("error params: placement id", error.getMediatedNetworkErrorMessage());
        assertNull("no ad object was given extras", StandInNetwork.localExtra(""));
    }
}
