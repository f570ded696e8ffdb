/*
 * Connects ad requests from the MAX mediation adapter API to the AT ad SDK for banner-style,
 * interstitial, rewarded and native formats. Each load method takes the placement id from the MAX
 * third-party placement id and creates the matching AT ad object. It attaches a listener that
 * forwards SDK events to the MAX listeners. It then either re-checks an ad already recorded for
 * the current bid token or starts a network load. Every successful load passes through
 * checkPriceAndNotify, which compares the ad's revenue with the floor in the BidInfo from
 * FloorPriceManager and reports either loaded or no fill. The ad objects, placementId and bidToken
 * are instance fields shared by all formats, so each load overwrites them, and show, native
 * rendering and onDestroy read them later.
 */
package com.applovin.mediation.adsyield;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeMaterial;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.ATNativePrepareInfo;
import com.anythink.nativead.api.NativeAd;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.adapter.MaxAdViewAdapter;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.adapters.MediationAdapterBase;
import com.applovin.mediation.adsyield.custom.CustomViewManager;
import com.applovin.mediation.adsyield.utils.AdLog;
import com.applovin.mediation.adsyield.utils.FloorPriceManager;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One adapter instance serves every format through the MAX adapter interfaces. It holds at most
 * one ad object per format at a time, because each load replaces the field for its own format.
 */
public class MediationAdapter extends MediationAdapterBase implements MaxAdViewAdapter,
        MaxInterstitialAdapter,
        MaxRewardedAdapter {
    private static final String TAG = "MediationAdapter";
    /**
     * Static, so the SDK setup block in initialize succeeds at most once per process, across all
     * adapter instances. compareAndSet lets exactly one caller claim it, a failed setup releases
     * it, and while it is claimed every later initialize call reports success straight away.
     */
    private static final AtomicBoolean sInitialized = new AtomicBoolean();

    /**
     * AT ad objects, one per format. Each is created by its load method and read later by
     * checkPriceAndNotify, the show methods and onDestroy.
     */
    private ATInterstitial interstitialAd;
    private ATRewardVideoAd rewardVideoAd;
    private ATBannerView bannerView;
    private ATNative nativeAdLoader;
    /**
     * Taken from the MAX third-party placement id at every load and shared by all formats.
     * Callbacks read the field when they fire, so they log and record against the id of the most
     * recent load.
     */
    private String placementId;
    /**
     * Set by handleNativeAdReady from the loader and read by ThirdPartyNativeAd and
     * NativeAdDispatchTask. onDestroy destroys it.
     */
    private NativeAd nativeAd;

    /**
     * Display-time listeners, assigned only by the show methods. The load-time SDK listeners
     * forward display, click, reward and close events through these fields, and skip the event
     * while the field is still null.
     */
    private MaxInterstitialAdapterListener interstitialAdListener;
    private MaxRewardedAdapterListener rewardedAdListener;
    /**
     * Reset to null at the start of each load and set from the BidInfo only when its price is
     * positive. Load callbacks read it when they fire and pass it to
     * FloorPriceManager.saveLoadedPrice.
     */
    private String bidToken;

    public MediationAdapter(AppLovinSdk sdk) {
        super(sdk);
        // Mirrors the MAX verbose-logging setting into AdLog. initialize passes the same flag on
        // to the AT network log.
        AdLog.verbose = sdk.getSettings().isVerboseLoggingEnabled();
        AdLog.debug("adapterDebug: " + AdLog.verbose);
    }

    public static void setDomainView(TextView view) {
        CustomViewManager.getInstance().setDomainView(view);
    }

    public static void setWarningView(TextView view) {
        CustomViewManager.getInstance().setWarningView(view);
    }

    /**
     * Sends level 0 to the SDK when the user has consented and 1 when consent was refused. When
     * consent is unknown (null), the SDK setting is left as it is.
     */
    private void applyGdprConsent(MaxAdapterParameters parameters, Context context) {
        Boolean hasUserConsent = parameters.hasUserConsent();
        if (hasUserConsent != null) {
            ATSDK.setGDPRUploadDataLevel(context, hasUserConsent ? 0 : 1);
        }
    }

    // Reports the ad as loaded only when its revenue reaches the floor price, otherwise as no fill.
    private void checkPriceAndNotify(BidInfo bidInfo, String type, Object listener) {

        // The type string picks which ad object is asked for its status. An unknown type leaves
        // the status null, so the price stays 0.
        ATAdStatusInfo adStatus = null;
        double adPrice = 0;
        switch (type) {
            case "inter":
                adStatus = interstitialAd.checkAdStatus();
                break;
            case "rv":
                adStatus = rewardVideoAd.checkAdStatus();
                break;
            case "banner":
                adStatus = bannerView.checkAdStatus();
                break;
            case "native":
                adStatus = nativeAdLoader.checkAdStatus();
                break;
        }

        // Uses the publisher revenue of the top ad in the status. If the status or its top ad info
        // is missing, the price stays 0.
        if (null != adStatus && null != adStatus.getATTopAdInfo()) {
            adPrice = adStatus.getATTopAdInfo().getPublisherRevenue();
        }

        // Without a BidInfo the floor is 0, so any non-negative price passes. Example: with a
        // floor of 0.5, a price of 0.6 reports loaded and 0.4 reports no fill.
        double floorPrice = (null != bidInfo) ? bidInfo.floorPrice : 0;
        AdLog.debug("floor price: " + floorPrice + " ad price: " + adPrice);

        // Equality counts as meeting the floor, so a price of exactly 0 passes a floor of 0.
        if (adPrice >= floorPrice) {
            AdLog.debug(TAG + " placementId: " + placementId + ", check price, meet ecpm floor -- \n");
            switch (type) {
                case "inter":
                    // The load type is recorded under the current placement before the MAX
                    // listener is told the ad is ready.
                    FloorPriceManager.recordLoadType(placementId, "inter");
                    ((MaxInterstitialAdapterListener) listener).onInterstitialAdLoaded();
                    break;
                case "rv":
                    FloorPriceManager.recordLoadType(placementId, "rv");
                    ((MaxRewardedAdapterListener) listener).onRewardedAdLoaded();
                    break;
                case "banner":
                    FloorPriceManager.recordLoadType(placementId, "banner");
                    // The banner is refreshed before it is handed to MAX as the loaded view.
                    bannerView.timeUpRefreshView();
                    ((MaxAdViewAdapterListener) listener).onAdViewAdLoaded(bannerView);
                    break;
                case "native":
                    FloorPriceManager.recordLoadType(placementId, "native");
                    // Native does not report loaded here. handleNativeAdReady first fetches the ad
                    // from the loader and fails with no fill if there is none.
                    handleNativeAdReady((MaxNativeAdAdapterListener) listener);
                    break;
                default:
                    break;
            }
        } else {
            AdLog.debug(TAG + " placementId: " + placementId + ", check price, no meet ecpm floor -- \n");
            // One error object is shared by every format branch. It carries the NO_FILL code and
            // message, third-party code 1, and the reason text.
            MaxAdapterError maxAdapterError = new MaxAdapterError(MaxAdapterError.NO_FILL.getErrorCode(), MaxAdapterError.NO_FILL.getErrorMessage(), 1, "no meet ecpm floor");
            switch (type) {
                case "inter":
                    ((MaxInterstitialAdapterListener) listener).onInterstitialAdLoadFailed(maxAdapterError);
                    break;
                case "rv":
                    ((MaxRewardedAdapterListener) listener).onRewardedAdLoadFailed(maxAdapterError);

                    break;
                case "banner":
                    ((MaxAdViewAdapterListener) listener).onAdViewAdLoadFailed(maxAdapterError);

                    break;
                case "native":
                    ((MaxNativeAdAdapterListener) listener).onNativeAdLoadFailed(maxAdapterError);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public String getSdkVersion() {
        // Reports the version of the AT SDK linked into the app.
        return ATSDK.getSDKVersionName();
    }

    @Override
    public String getAdapterVersion() {
        // Fixed adapter version string returned to MAX.
        return "1.0.0";
    }

    /**
     * Logs every parameter, then sets up the SDK until one call in the process succeeds. The
     * server parameter "app_id" must split into exactly two parts. Example: "abc_xyz" starts the
     * SDK with app id "abc" and key "xyz", while "abc" or "a_b_c" report INITIALIZED_FAILURE with
     * "init failed", and the next call tries again. Any Throwable thrown while reading the
     * parameters or starting the SDK is caught and also reported as failure, with its message
     * appended.
     */
    @Override
    public void initialize(MaxAdapterInitializationParameters parameters, Activity activity, OnCompletionListener onCompletionListener) {
        Log.e(TAG, "initialize:  getServerParameters -> " + parameters.getServerParameters().toString() + "\n" +
                " getCustomParameters -> " + parameters.getCustomParameters() + "\n" +
                " getLocalExtraParameters -> " + parameters.getLocalExtraParameters().toString() + "\n" +
                " getConsentString -> " + parameters.getConsentString() + "\n" +
                " hasUserConsent -> " + parameters.hasUserConsent() + "\n" +
                " isDoNotSell -> " + parameters.isDoNotSell() + "\n" +
                " isAgeRestrictedUser -> " + parameters.isAgeRestrictedUser());

        if (sInitialized.compareAndSet(false, true)) {
            d("Initializing SDK...");
            // Prefers the activity's application context and falls back to the adapter's own when
            // no activity is given.
            Context context = activity != null ? activity.getApplicationContext() : getApplicationContext();

            // Consent is applied before ATSDK.init, so the SDK starts with the chosen data level
            // already set.
            applyGdprConsent(parameters, context);

            boolean initFailed = false;
            String failedMsg = "";

            try {
                Bundle serverParameters = parameters.getServerParameters();
                if (null == serverParameters) {
                    initFailed = true;
                    failedMsg = "init failed";
                } else {
                    // "app_id" holds the app id and the app key joined by an underscore
                    String appId = serverParameters.getString("app_id");
                    // split drops trailing empty parts, so "abc_" yields one part and fails the
                    // length check.
                    String[] ids = appId.split("_");
                    if (null == ids || ids.length != 2) {
                        initFailed = true;
                        failedMsg = "init failed";
                    } else {
                        String app_id = ids[0];
                        String app_key = ids[1];

                        // Network logging and the custom map are set before init. The map tags the
                        // traffic with mediation_platform "max".
                        ATSDK.setNetworkLogDebug(AdLog.verbose);
                        final HashMap<String, Object> customMap = new HashMap<>();
                        customMap.put("mediation_platform", "max");
                        ATSDK.initCustomMap(customMap);
                        ATSDK.init(context, app_id, app_key);
                    }
                }

            } catch (Throwable error) {
                initFailed = true;
                failedMsg = "init failed, " + error.getMessage();
            }

            if (initFailed) {
                e("SDK init failed: " + failedMsg);
                sInitialized.set(false);
                // Failure is reported with the collected message, success with no message. The
                // completion listener is called on every path.
                onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_FAILURE, failedMsg);
            } else {
                d("SDK init success");
                onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS, null);
            }
        } else {
            // A later call, or a call that lost the compareAndSet race, reports success without
            // touching the SDK.
            onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS, null);
        }
    }

    /**
     * Banner Ad
     */

    private static int[] getAdDimensions(final MaxAdFormat adFormat) {
        // Sizes are in dp per MAX format: BANNER 320x50, MREC 300x250, LEADER 728x90. Any other
        // format throws IllegalArgumentException, and this happens inside BannerLoadTask.run.
        if (adFormat == MaxAdFormat.BANNER) {
            return new int[]{320, 50};
        } else if (adFormat == MaxAdFormat.MREC) {
            return new int[]{300, 250};
        } else if (adFormat == MaxAdFormat.LEADER) {
            return new int[]{728, 90};
        } else {
            throw new IllegalArgumentException("Invalid ad format: " + adFormat);
        }
    }

    /**
     * Checks the placement id and looks up the floor on the calling thread. It then posts
     * BannerLoadTask to the UI thread, which builds the banner view and loads it.
     */
    @Override
    public void loadAdViewAd(MaxAdapterResponseParameters parameters, MaxAdFormat adFormat, Activity activity, MaxAdViewAdapterListener listener) {

        final String thirdPartyAdPlacementId = parameters.getThirdPartyAdPlacementId();
        AdLog.debug("loadAdViewAd: thirdPartyAdPlacementId -> " + thirdPartyAdPlacementId);

        // The placement id is the part before the first underscore
        if (thirdPartyAdPlacementId != null) {
            // Example: "12345_abc" gives placementId "12345". A null third-party id leaves
            // placementId as an earlier load set it. An empty id splits to [""], which fails the
            // check below.
            String[] s = thirdPartyAdPlacementId.split("_");
            if (null != s && s.length > 0) {
                placementId = s[0];
            }
        }

        // An empty placement id fails the load with INTERNAL_ERROR and third-party code 0, and no
        // ad object is created.
        boolean validParams = !TextUtils.isEmpty(placementId);
        if (!validParams) {
            if (null != listener) {
                listener.onAdViewAdLoadFailed(new MaxAdapterError(MaxAdapterError.INTERNAL_ERROR.getErrorCode(), MaxAdapterError.INTERNAL_ERROR.getErrorMessage(), 0, "error params: placement id"));
            }
            return;
        }

        // The floor is fetched before the task is posted, so the task and its listener all use
        // this BidInfo.
        BidInfo bidInfo = FloorPriceManager.getFloorInfo(placementId, listener);

        AppLovinSdkUtils.runOnUiThread(new BannerLoadTask(this, activity, bidInfo, listener, adFormat, parameters));

    }

    /**
     * Interstitial Ad
     */
    @Override
    public void loadInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity, final MaxInterstitialAdapterListener listener) {

        // Creates a new interstitial, resets bidToken, fetches the floor and attaches the
        // forwarding listener. When the bid price is positive and FloorPriceManager already
        // records a load for this token, it only re-checks that ad against the floor. Otherwise it
        // passes a copy of the local extras and starts a network load. Both the loaded callback
        // and the re-check end in checkPriceAndNotify with type "inter".
        final String thirdPartyAdPlacementId = parameters.getThirdPartyAdPlacementId();
        AdLog.debug("loadInterstitialAd: thirdPartyAdPlacementId -> " + thirdPartyAdPlacementId);

        if (thirdPartyAdPlacementId != null) {
            String[] s = thirdPartyAdPlacementId.split("_");
            if (null != s && s.length > 0) {
                placementId = s[0];
            }
        }

        // Validated after parsing, so a null third-party id only passes if an earlier load left a
        // non-empty placementId.
        boolean validParams = !TextUtils.isEmpty(placementId);
        if (!validParams) {
            if (null != listener) {
                listener.onInterstitialAdLoadFailed(new MaxAdapterError(MaxAdapterError.INTERNAL_ERROR.getErrorCode(), MaxAdapterError.INTERNAL_ERROR.getErrorMessage(), 0, "error params: placement id"));
            }
            return;
        }

        // Replaces any previous interstitial. It is built with the application context, and the
        // activity is only passed to load.
        interstitialAd = new ATInterstitial(activity.getApplicationContext(), placementId);
        // The token is cleared before the floor lookup, so a token left by an earlier load cannot
        // reach saveLoadedPrice if this bid has no positive price.
        bidToken = null;
        BidInfo bidInfo = FloorPriceManager.getFloorInfo(placementId, listener);

        // The listener is attached before the possible early return. An ad re-checked from the
        // record still forwards its display events once shown.
        interstitialAd.setAdListener(new ATInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded() {
                AdLog.debug(TAG + " onInterstitialAdLoaded, placementId: " + placementId + ", loaded -- check price");
                // Records the loaded ad under placement, format and token. This is what lets a
                // later load with the same token take the hasLoaded path.
                FloorPriceManager.saveLoadedPrice(placementId, "inter", bidToken);
                checkPriceAndNotify(bidInfo, "inter", listener);
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                AdLog.debug(TAG + " onInterstitialAdLoadFail, placementId: " + placementId + ", " + adError.getFullErrorInfo());
                // A load failure is reported as NO_FILL, with the SDK error code parsed as an
                // integer and its full error text.
                MaxAdapterError maxAdapterError = new MaxAdapterError(MaxAdapterError.NO_FILL.getErrorCode(), MaxAdapterError.NO_FILL.getErrorMessage(),
                        Integer.parseInt(adError.getCode()), adError.getFullErrorInfo());

                if (null != listener) {
                    listener.onInterstitialAdLoadFailed(maxAdapterError);
                }
            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {

            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {

            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                // Display-time errors go to the listener stored by showInterstitialAd, not to the
                // load listener.
                if (interstitialAdListener != null) {
                    interstitialAdListener.onInterstitialAdDisplayFailed(
                            new MaxAdapterError(MaxAdapterError.AD_DISPLAY_FAILED, Integer.parseInt(adError.getCode()), adError.getFullErrorInfo()));

                }
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
                if (interstitialAdListener != null) {
                    interstitialAdListener.onInterstitialAdClicked();
                }
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo atAdInfo) {
                if (interstitialAdListener != null) {
                    interstitialAdListener.onInterstitialAdDisplayed();
                }
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo atAdInfo) {
                if (interstitialAdListener != null) {
                    interstitialAdListener.onInterstitialAdHidden();
                }
            }
        });

        // An ad already loaded for this bid token is only checked against the floor again
        if (null != bidInfo && bidInfo.getPrice() > 0) {
            // The token is only taken when the bid price is positive. Otherwise it stays null for
            // the whole load.
            bidToken = bidInfo.getToken();

            boolean hasLoaded = FloorPriceManager.hasLoaded(placementId, "inter", bidToken);

            if (hasLoaded) {
                AdLog.debug(TAG + " placementId: " + placementId + ", hasLoaded -- check price");

                checkPriceAndNotify(bidInfo, "inter", listener);
                return;
            }
        }

        // The local extras are copied into a new map before they are passed to the SDK object.
        Map<String, Object> localExtraParameters = parameters.getLocalExtraParameters();

        if (localExtraParameters != null) {
            Map<String, Object> map = new HashMap<>(localExtraParameters);
            interstitialAd.setLocalExtra(map);
        }

        interstitialAd.load(activity);
    }

    /**
     * Stores the show listener before calling show, so display and close events raised by show
     * reach it. If there is no ad or it is not ready, display fails with AD_NOT_READY and code 2.
     */
    @Override
    public void showInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity, MaxInterstitialAdapterListener listener) {
        AdLog.debug(TAG + " showAd -- placementId: " + placementId);

        if (interstitialAd != null && interstitialAd.isAdReady()) {

            interstitialAdListener = listener;
            interstitialAd.show(activity);
        } else {
            listener.onInterstitialAdDisplayFailed(new MaxAdapterError(MaxAdapterError.AD_NOT_READY, 2, "not ready"));
        }
    }

    /**
     * RewardVideo Ad
     */
    @Override
    public void loadRewardedAd(MaxAdapterResponseParameters parameters, Activity activity, final MaxRewardedAdapterListener listener) {

        // Follows the same flow as loadInterstitialAd, using a rewarded video object and type
        // "rv". Rewarded playback events are forwarded through rewardedAdListener once
        // showRewardedAd has stored it.
        final String thirdPartyAdPlacementId = parameters.getThirdPartyAdPlacementId();
        AdLog.debug("loadRewardedAd: thirdPartyAdPlacementId -> " + thirdPartyAdPlacementId);

        if (thirdPartyAdPlacementId != null) {
            String[] s = thirdPartyAdPlacementId.split("_");
            if (null != s && s.length > 0) {
                placementId = s[0];
            }
        }

        boolean validParams = !TextUtils.isEmpty(placementId);
        if (!validParams) {
            if (null != listener) {
                listener.onRewardedAdLoadFailed(new MaxAdapterError(MaxAdapterError.INTERNAL_ERROR.getErrorCode(), MaxAdapterError.INTERNAL_ERROR.getErrorMessage(), 0, "error params: placement id"));
            }
            return;
        }

        // Replaces any previous rewarded ad. It is built with the application context, while load
        // and show get the activity.
        rewardVideoAd = new ATRewardVideoAd(activity.getApplicationContext(), placementId);
        bidToken = null;
        BidInfo bidInfo = FloorPriceManager.getFloorInfo(placementId, listener);

        rewardVideoAd.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                AdLog.debug(TAG + " onRewardedVideoAdLoaded, placementId: " + placementId + ", loaded -- check price");
                // Records the load under type "rv" with the token current when the callback fires,
                // then checks the price.
                FloorPriceManager.saveLoadedPrice(placementId, "rv", bidToken);
                checkPriceAndNotify(bidInfo, "rv", listener);
            }

            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                AdLog.debug(TAG + " onRewardedVideoAdFailed, placementId: " + placementId + ", " + adError.getFullErrorInfo());

                // A load failure maps to NO_FILL, with the parsed SDK error code and full error
                // text.
                MaxAdapterError maxAdapterError = new MaxAdapterError(MaxAdapterError.NO_FILL.getErrorCode(), MaxAdapterError.NO_FILL.getErrorMessage(),
                        Integer.parseInt(adError.getCode()), adError.getFullErrorInfo());
                if (null != listener) {
                    listener.onRewardedAdLoadFailed(maxAdapterError);
                }
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
                // Playback start is reported to MAX as two events in this order: displayed, then
                // video started.
                if (rewardedAdListener != null) {
                    rewardedAdListener.onRewardedAdDisplayed();
                    rewardedAdListener.onRewardedAdVideoStarted();
                }
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {
                if (rewardedAdListener != null) {
                    rewardedAdListener.onRewardedAdVideoCompleted();
                }
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
                if (rewardedAdListener != null) {
                    // A playback failure becomes AD_DISPLAY_FAILED, carrying the parsed SDK code.
                    rewardedAdListener.onRewardedAdDisplayFailed(
                            new MaxAdapterError(MaxAdapterError.AD_DISPLAY_FAILED, Integer.parseInt(adError.getCode()), adError.getFullErrorInfo()));

                }
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
                if (rewardedAdListener != null) {
                    rewardedAdListener.onRewardedAdHidden();
                }
            }

            @Override
            public void onReward(ATAdInfo atAdInfo) {
                if (rewardedAdListener != null) {
                    // The reward passed to MAX comes from getReward. The atAdInfo argument is not
                    // read.
                    rewardedAdListener.onUserRewarded(getReward());
                }
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
                if (rewardedAdListener != null) {
                    rewardedAdListener.onRewardedAdClicked();
                }
            }
        });


        // A positive bid price whose token is already recorded for "rv" skips the network load and
        // only re-checks the price.
        if (null != bidInfo && bidInfo.getPrice() > 0) {
            bidToken = bidInfo.getToken();

            boolean hasLoaded = FloorPriceManager.hasLoaded(placementId, "rv", bidToken);

            if (hasLoaded) {
                AdLog.debug(TAG + " placementId: " + placementId + ", hasLoaded -- check price");

                checkPriceAndNotify(bidInfo, "rv", listener);
                return;
            }
        }


        Map<String, Object> localExtraParameters = parameters.getLocalExtraParameters();

        if (localExtraParameters != null) {
            Map<String, Object> map = new HashMap<>(localExtraParameters);
            rewardVideoAd.setLocalExtra(map);
        }

        // The network load starts only when the recorded-load path above did not return.
        rewardVideoAd.load(activity);

    }

    /**
     * Stores the rewarded listener before show so playback events reach it. If the ad is missing
     * or not ready, display fails with AD_NOT_READY and code 2.
     */
    @Override
    public void showRewardedAd(MaxAdapterResponseParameters parameters, Activity activity, MaxRewardedAdapterListener listener) {
        AdLog.debug("showRewardedAd -- : " + placementId);

        if (rewardVideoAd != null && rewardVideoAd.isAdReady()) {
            rewardedAdListener = listener;
            rewardVideoAd.show(activity);
        } else {
            listener.onRewardedAdDisplayFailed(new MaxAdapterError(MaxAdapterError.AD_NOT_READY, 2, "not ready"));
        }

    }

    /**
     * Native Ad
     */
    @Override
    public void loadNativeAd(MaxAdapterResponseParameters parameters, Activity activity, MaxNativeAdAdapterListener listener) {
        // Follows the same flow as the interstitial loader, using an ATNative loader built with
        // the activity and a null third argument. A successful request or a recorded load goes
        // through checkPriceAndNotify with type "native". That call then hands off to
        // handleNativeAdReady instead of reporting loaded directly.
        final String thirdPartyAdPlacementId = parameters.getThirdPartyAdPlacementId();
        AdLog.debug("loadNativeAd: thirdPartyAdPlacementId -> " + thirdPartyAdPlacementId);

        if (thirdPartyAdPlacementId != null) {
            String[] s = thirdPartyAdPlacementId.split("_");
            if (null != s && s.length > 0) {
                placementId = s[0];
            }
        }

        boolean validParams = !TextUtils.isEmpty(placementId);
        if (!validParams) {
            if (null != listener) {
                listener.onNativeAdLoadFailed(new MaxAdapterError(MaxAdapterError.INTERNAL_ERROR.getErrorCode(), MaxAdapterError.INTERNAL_ERROR.getErrorMessage(), 0, "error params: placement id"));
            }
            return;
        }

        // Replaces any previous native loader. The fetched NativeAd is only taken from it later,
        // in handleNativeAdReady.
        nativeAdLoader = new ATNative(activity, placementId, null);
        bidToken = null;
        BidInfo bidInfo = FloorPriceManager.getFloorInfo(placementId, listener);
        // Only logs the bid price. The BidInfo is still used below and by the price check.
        if (null != bidInfo) {
            AdLog.debug("loadNativeAd() >>> price: " + bidInfo.getPrice());
        }

        nativeAdLoader.setAdListener(new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {

                AdLog.debug(TAG + " onNativeAdLoaded, placementId: " + placementId + ", loaded -- check price");
                // Records the load under type "native" before the price check, which may go on to
                // fetch the ad.
                FloorPriceManager.saveLoadedPrice(placementId, "native", bidToken);
                checkPriceAndNotify(bidInfo, "native", listener);
            }

            @Override
            public void onNativeAdLoadFail(AdError adError) {
                AdLog.debug(TAG + " onNativeAdLoadFail, placementId: " + placementId + ", " + adError.getFullErrorInfo());
                // A request failure maps to NO_FILL, with the parsed SDK error code and full error
                // text.
                MaxAdapterError maxAdapterError = new MaxAdapterError(MaxAdapterError.NO_FILL.getErrorCode(), MaxAdapterError.NO_FILL.getErrorMessage(),
                        Integer.parseInt(adError.getCode()), adError.getFullErrorInfo());
                if (null != listener) {
                    listener.onNativeAdLoadFailed(maxAdapterError);
                }
            }
        });


        // A positive bid price whose token is already recorded for "native" skips makeAdRequest
        // and only re-checks the price.
        if (null != bidInfo && bidInfo.getPrice() > 0) {
            bidToken = bidInfo.getToken();

            boolean hasLoaded = FloorPriceManager.hasLoaded(placementId, "native", bidToken);
            if (hasLoaded) {
                AdLog.debug(TAG + " placementId: " + placementId + ", hasLoaded -- check price");

                checkPriceAndNotify(bidInfo, "native", listener);
                return;
            }
        }

        Map<String, Object> localExtraParameters = parameters.getLocalExtraParameters();

        if (localExtraParameters != null) {
            Map<String, Object> map = new HashMap<>(localExtraParameters);
            nativeAdLoader.setLocalExtra(map);
        }

        // Starts the network request with the local extras already applied.
        nativeAdLoader.makeAdRequest();

    }

    /**
     * MAX-side native ad built from the AT material. It keeps the material for the domain, warning
     * and "ad from" labels. It renders through the adapter's nativeAd field when interaction is
     * prepared, so it relies on that field still holding the ad it was built from.
     */
    private class ThirdPartyNativeAd extends MaxNativeAd {
        private ATNativeMaterial material;

        ThirdPartyNativeAd(Builder builder, ATNativeMaterial material) {
            super(builder);
            this.material = material;
        }

        /**
         * Builds a fallback label: black 10 dp text on a white background.
         */
        private TextView createTextLabel(Context context, String text) {
            TextView label = new TextView(context);
            label.setTextColor(Color.BLACK);
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            label.setBackgroundColor(Color.WHITE);
            label.setText(text);
            return label;
        }

        /**
         * Puts an ATNativeAdView in place of the template's main view and maps the template's
         * views into an ATNativePrepareInfo. It adds labels for material fields the template
         * cannot show, then renders and prepares the SDK ad on that view. It returns false only
         * when the adapter has no native ad. A container that is not a MaxNativeAdView registers
         * nothing and still returns true.
         */
        @Override
        public boolean prepareForInteraction(List<View> clickableViews, ViewGroup container) {
            NativeAd nativeAd = MediationAdapter.this.nativeAd;
            if (null == nativeAd) {
                MediationAdapter.this.e("Failed to register native ad views: native ad is null.");
                return false;
            }

            if (container instanceof MaxNativeAdView) {
                MaxNativeAdView maxNativeAdView = (MaxNativeAdView) container;
                Context context = maxNativeAdView.getContext();
                ATNativeAdView nativeAdView = new ATNativeAdView(context);
                View mainView = maxNativeAdView.getMainView();

                // The main view is detached and the ATNativeAdView is added to the container in
                // its place. The detached main view is still passed as the parent view and to
                // renderAdContainer below.
                maxNativeAdView.removeView(mainView);
                maxNativeAdView.addView(nativeAdView);


                ATNativePrepareInfo nativePrepareInfo = new ATNativePrepareInfo();
                nativePrepareInfo.setTitleView(maxNativeAdView.getTitleTextView());
                nativePrepareInfo.setDescView(maxNativeAdView.getBodyTextView());
                nativePrepareInfo.setCtaView(maxNativeAdView.getCallToActionButton());
                // The options view group fills the SDK's ad-logo slot, and the media view group
                // fills its main-image slot.
                nativePrepareInfo.setAdLogoView(maxNativeAdView.getOptionsContentViewGroup());

                nativePrepareInfo.setParentView(mainView);
                nativePrepareInfo.setMainImageView(maxNativeAdView.getMediaContentViewGroup());
                nativePrepareInfo.setIconView(maxNativeAdView.getIconImageView());
                TextView sponsorTextView = maxNativeAdView.getAdvertiserTextView();
                // The template's advertiser view receives the "ad from" text. When the template
                // has none, it stays null until the check below.
                nativePrepareInfo.setAdFromView(sponsorTextView);

                String domain = material.getDomain();
                String warning = material.getWarning();
                String adFrom = material.getAdFrom();

                // Labels the template has no view for are added over the bottom left corner of the ad
                List<View> customViews = new ArrayList<>();

                // A sponsor label is created only when the template lacks an advertiser view and
                // the material has "ad from" text.
                if (null == sponsorTextView && !TextUtils.isEmpty(adFrom)) {
                    sponsorTextView = createTextLabel(context, adFrom);
                    nativePrepareInfo.setAdFromView(sponsorTextView);
                    customViews.add(sponsorTextView);
                }
                if (!TextUtils.isEmpty(domain)) {
                    // A view registered through setDomainView takes precedence. Its text is not
                    // set here, and only a created fallback label carries the domain text. The
                    // warning view below follows the same rule.
                    TextView domainView = CustomViewManager.getInstance().getDomainView();
                    if (null == domainView  ) {
                        domainView = createTextLabel(context, domain);
                    }
                    nativePrepareInfo.setDomainView(domainView);
                    customViews.add(domainView);
                }
                if (!TextUtils.isEmpty(warning)) {
                    TextView warningView = CustomViewManager.getInstance().getWarningView();
                    if (null == warningView ) {
                        warningView = createTextLabel(context, warning);
                    }
                    nativePrepareInfo.setWarningView(warningView);
                    customViews.add(warningView);
                }

                // All labels share one horizontal row, each with a 5 dp left margin. Example:
                // domain and warning present gives a two-label row pinned to the bottom left of
                // the ATNativeAdView. A registered view still in an earlier ad's row leaves it.
                if (!customViews.isEmpty()) {
                    LinearLayout labelContainer = new LinearLayout(context);
                    labelContainer.setOrientation(LinearLayout.HORIZONTAL);
                    for (int i = 0; i < customViews.size(); i++) {
                        View label = customViews.get(i);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.leftMargin = FloorPriceManager.dpToPx(context, 5f);
                        if (label.getParent() instanceof ViewGroup) {
                            ((ViewGroup) label.getParent()).removeView(label);
                        }
                        labelContainer.addView(label, params);
                    }
                    if (labelContainer.getChildCount() > 0) {
                        FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        labelParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                        nativeAdView.addView(labelContainer, labelParams);
                    }
                }

                // Click registration uses the caller's list. When the list is null, the prepare
                // info keeps its own default.
                if (clickableViews != null) {
                    nativePrepareInfo.setClickViewList(clickableViews);
                }


                // The container is rendered before prepare, which then binds the mapped views and
                // click targets to the ad.
                nativeAd.renderAdContainer(nativeAdView, mainView);
                nativeAd.prepare(nativeAdView, nativePrepareInfo);
            }
            return true;
        }

        /**
         * Collects up to five of the template's views that exist (title, advertiser, body, call to
         * action, icon) as click targets. Media and options views are not included. It then
         * delegates to prepareForInteraction.
         */
        @Override
        public void prepareViewForInteraction(final MaxNativeAdView nativeAdView) {
            // Create a list of clickable views
            final List<View> clickableViews = new ArrayList<>( 5 );
            if ( nativeAdView.getTitleTextView() != null ) clickableViews.add( nativeAdView.getTitleTextView() );
            if ( nativeAdView.getAdvertiserTextView() != null ) clickableViews.add( nativeAdView.getAdvertiserTextView() );
            if ( nativeAdView.getBodyTextView() != null ) clickableViews.add( nativeAdView.getBodyTextView() );
            if ( nativeAdView.getCallToActionButton() != null ) clickableViews.add( nativeAdView.getCallToActionButton() );
            if ( nativeAdView.getIconImageView() != null ) clickableViews.add( nativeAdView.getIconImageView() );
            prepareForInteraction(clickableViews, nativeAdView );
        }
    }

    /**
     * Called only after the price check has passed. It takes the loaded NativeAd from the loader
     * and fails with NO_FILL and code 1 if there is none. Otherwise it attaches impression and
     * click forwarding and builds the MAX ad on the caching executor.
     */
    private void handleNativeAdReady(MaxNativeAdAdapterListener listener) {

        nativeAd = nativeAdLoader.getNativeAd();
        if (null == nativeAd) {
            AdLog.debug(TAG + " onNativeAdLoadFail, placementId: " + placementId + ", nativeAd = null");
            if (listener != null) {
                listener.onNativeAdLoadFailed(new MaxAdapterError(MaxAdapterError.NO_FILL.getErrorCode(),
                        MaxAdapterError.NO_FILL.getErrorMessage(), 1, "getNativeAd = null"));
            }
            return;
        }

        nativeAd.setNativeEventListener(new ATNativeEventListener() {
            @Override
            public void onAdImpressed(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                if (null != listener) {
                    // Impressions and clicks are forwarded without extra info. Video events are
                    // ignored.
                    listener.onNativeAdDisplayed(null);
                }
            }

            @Override
            public void onAdClicked(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                if (null != listener) {
                    listener.onNativeAdClicked();
                }
            }

            @Override
            public void onAdVideoStart(ATNativeAdView atNativeAdView) {

            }

            @Override
            public void onAdVideoEnd(ATNativeAdView atNativeAdView) {

            }

            @Override
            public void onAdVideoProgress(ATNativeAdView atNativeAdView, int progress) {

            }
        });

        // The MaxNativeAd is built off the calling thread. The task reads the nativeAd field back
        // when it runs.
        getCachingExecutorService().submit(new NativeAdDispatchTask(this, listener));
    }

    /**
     * Releases only the native ad and the banner. The interstitial and rewarded objects are left
     * as they are.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: " + placementId);
        if (null != nativeAd) {
            nativeAd.destory();
        }
        if (null != bannerView) {
            bannerView.destroy();
        }
    }

    /**
     * Captures one banner request so it can run on the UI thread. It creates the banner view,
     * re-checks a recorded load for the bid token, or sizes and loads a fresh banner.
     */
    private static class BannerLoadTask implements Runnable {
        private final MediationAdapter mediationAdapter;
        private final Activity activity;
        private final BidInfo bidInfo;
        private final MaxAdViewAdapterListener listener;
        private final MaxAdFormat adFormat;
        private final MaxAdapterResponseParameters parameters;

        private BannerLoadTask(MediationAdapter mediationAdapter, Activity activity, BidInfo bidInfo,
                               MaxAdViewAdapterListener listener, MaxAdFormat maxAdFormat, MaxAdapterResponseParameters parameters) {
            this.mediationAdapter = mediationAdapter;
            this.activity = activity;
            this.bidInfo = bidInfo;
            this.listener = listener;
            this.adFormat = maxAdFormat;
            this.parameters = parameters;
        }

        @Override
        public void run() {
            // A new banner view replaces the field, and it receives the placement id parsed before
            // the task was posted.
            mediationAdapter.bannerView = new ATBannerView(activity);
            mediationAdapter.bannerView.setPlacementId(mediationAdapter.placementId);
            mediationAdapter.bidToken = null;
            mediationAdapter.bannerView.setBannerAdListener(new BannerAdListener());
            // Same rule as the other formats: a positive bid price whose token is already recorded
            // for "banner" skips loadAd and only re-checks the price.
            if (null != bidInfo && bidInfo.getPrice() > 0) {
                mediationAdapter.bidToken = bidInfo.getToken();

                boolean hasLoaded = FloorPriceManager.hasLoaded(mediationAdapter.placementId, "banner", mediationAdapter.bidToken);

                if (hasLoaded) {
                    AdLog.debug(TAG + " placementId: " + mediationAdapter.placementId + ", hasLoaded -- check price");

                    mediationAdapter.checkPriceAndNotify(bidInfo,"banner",listener);
                    return;
                }
            }

            final int[] size = getAdDimensions(adFormat);
            Map<String, Object> map = new HashMap<>();
            // Example: BANNER at screen density 2.0 gives key_width 640 px and key_height 100 px.
            map.put("key_width", AppLovinSdkUtils.dpToPx(mediationAdapter.getApplicationContext(), size[0]));
            map.put("key_height", AppLovinSdkUtils.dpToPx(mediationAdapter.getApplicationContext(), size[1]));

            Map<String, Object> localExtraParameters = parameters.getLocalExtraParameters();
            if (localExtraParameters != null) {
                // Local extras are merged after the size keys, so a caller-supplied key_width or
                // key_height replaces the computed size.
                map.putAll(localExtraParameters);
            }
            mediationAdapter.bannerView.setLocalExtra(map);
            mediationAdapter.bannerView.loadAd();
        }

        /**
         * Forwards banner events to the task's MAX listener. bidInfo and listener refer to the
         * enclosing task's fields.
         */
        private class BannerAdListener implements ATBannerListener {
            @Override
            public void onBannerLoaded() {
                AdLog.debug(TAG + " onInterstitialAdLoaded, placementId: " + mediationAdapter.placementId + ", loaded -- check price");
                // The token is read from the adapter when the callback fires, not when the task
                // ran.
                FloorPriceManager.saveLoadedPrice(mediationAdapter.placementId, "banner", mediationAdapter.bidToken);
                mediationAdapter.checkPriceAndNotify(bidInfo, "banner",listener);
            }

            @Override
            public void onBannerFailed(AdError adError) {
                AdLog.debug(TAG + " onBannerFailed, placementId: " + mediationAdapter.placementId + ", " + adError.getFullErrorInfo());
                // A load failure maps to NO_FILL, with the parsed SDK error code and full error
                // text.
                MaxAdapterError maxAdapterError = new MaxAdapterError(MaxAdapterError.NO_FILL.getErrorCode(), MaxAdapterError.NO_FILL.getErrorMessage(),
                        Integer.parseInt(adError.getCode()), adError.getFullErrorInfo());

                if (null != listener) {
                    listener.onAdViewAdLoadFailed(maxAdapterError);
                }
            }

            @Override
            public void onBannerClicked(ATAdInfo atAdInfo) {
                if (null != listener) {
                    listener.onAdViewAdClicked();
                }
            }

            @Override
            public void onBannerShow(ATAdInfo atAdInfo) {
                if (null != listener) {
                    listener.onAdViewAdDisplayed();
                }
            }

            @Override
            public void onBannerClose(ATAdInfo atAdInfo) {
                if (null != listener) {
                    listener.onAdViewAdHidden();
                }
            }

            @Override
            public void onBannerAutoRefreshed(ATAdInfo atAdInfo) {
                // An automatic refresh is reported to MAX as a new display of the same view.
                if (null != listener) {
                    listener.onAdViewAdDisplayed();
                }
            }

            @Override
            public void onBannerAutoRefreshFail(AdError adError) {
                if (null != listener) {
                    // A failed refresh becomes AD_DISPLAY_FAILED, carrying the parsed SDK code.
                    listener.onAdViewAdDisplayFailed(new MaxAdapterError(MaxAdapterError.AD_DISPLAY_FAILED,
                            Integer.parseInt(adError.getCode()), adError.getFullErrorInfo()));
                }
            }
        }


    }

    /**
     * Runs on the caching executor. It copies title, body, call to action, media view and image
     * URLs from the current native ad's material into a MaxNativeAd builder, then wraps them in a
     * ThirdPartyNativeAd.
     */
    private static class NativeAdDispatchTask implements Runnable {
        private final MediationAdapter mediationAdapter;
        private final MaxNativeAdAdapterListener listener;

        private NativeAdDispatchTask(MediationAdapter mediationAdapter, MaxNativeAdAdapterListener listener) {
            this.mediationAdapter = mediationAdapter;
            this.listener = listener;
        }

        @Override
        public void run() {

            // Reads the adapter's field at run time. handleNativeAdReady set it non-null before
            // submitting this task.
            NativeAd nativeAd = mediationAdapter.nativeAd;
            ATNativeMaterial material = nativeAd.getAdMaterial();

            MaxNativeAd.Builder builder = new MaxNativeAd.Builder()
                    .setTitle(material.getTitle())
                    .setBody(material.getDescriptionText())
                    .setCallToAction(material.getCallToActionText());

            // The media view and the icon and main images are set only when the material provides
            // them. Image URLs must pass isValidString.
            if (null != material.getAdMediaView()) {
                builder.setMediaView(material.getAdMediaView());
            }

            if (AppLovinSdkUtils.isValidString(material.getIconImageUrl())) {
                builder.setIcon(new MaxNativeAd.MaxNativeAdImage(Uri.parse(material.getIconImageUrl())));
            }

            if (AppLovinSdkUtils.isValidString(material.getMainImageUrl())) {
                builder.setMainImage(new MaxNativeAd.MaxNativeAdImage(Uri.parse(material.getMainImageUrl())));
            }

            new NativeLoadTask(builder, material).run();

        }

        /**
         * Invoked through run() directly, not posted, so onNativeAdLoaded is called on the
         * executor thread that built the builder.
         */
        private class NativeLoadTask implements Runnable {
            private final MaxNativeAd.Builder builder;
            private final ATNativeMaterial material;

            private NativeLoadTask(MaxNativeAd.Builder builder, ATNativeMaterial material) {
                this.builder = builder;
                this.material = material;
            }

            public void run() {
                // Uses the adapter as the outer instance, so the native ad renders through that
                // adapter's nativeAd field.
                ThirdPartyNativeAd nativeAd = mediationAdapter.new ThirdPartyNativeAd(builder, material);
                if (null != listener) {
                    // Reports the load with no extra info bundle.
                    listener.onNativeAdLoaded(nativeAd, null);
                }
            }
        }
    }
}
