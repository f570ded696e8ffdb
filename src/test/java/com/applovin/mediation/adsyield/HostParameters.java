/*
 * One object plays both parameter roles the MAX host passes. init builds initialization parameters
 * that carry an app_id server parameter and a consent flag. load builds response parameters that
 * carry a placement id and local extras, with consent left null. Every other getter returns a
 * fixed value, so callers vary only these three inputs.
 */
package com.applovin.mediation.adsyield;

import android.os.Bundle;

import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;

import java.util.Map;

/**
 * The parameters that the MAX host hands the adapter, for the example and the tests.
 */
final class HostParameters implements MaxAdapterInitializationParameters, MaxAdapterResponseParameters {
    /**
     * Filled only by init; load leaves it empty, so load parameters carry no app_id.
     */
    private final Bundle serverParameters = new Bundle();
    private final String thirdPartyAdPlacementId;
    private final Map<String, Object> localExtras;
    private final Boolean userConsent;

    HostParameters(String thirdPartyAdPlacementId, Map<String, Object> localExtras, Boolean userConsent) {
        this.thirdPartyAdPlacementId = thirdPartyAdPlacementId;
        this.localExtras = localExtras;
        this.userConsent = userConsent;
    }

    static HostParameters init(String appId, Boolean userConsent) {
        // A null placement id and empty extras, since initialization names no placement.
        HostParameters parameters = new HostParameters(null, Map.of(), userConsent);
        parameters.serverParameters.putString("app_id", appId);
        return parameters;
    }

    static HostParameters load(String thirdPartyAdPlacementId, Map<String, Object> localExtras) {
        // Consent stays null for loads; only the init factory sets it.
        return new HostParameters(thirdPartyAdPlacementId, localExtras, null);
    }

    @Override
    public String getThirdPartyAdPlacementId() {
        return thirdPartyAdPlacementId;
    }

    @Override
    public String getBidResponse() {
        return null;
    }

    @Override
    public long getBidExpirationMillis() {
        return 0;
    }

    @Override
    public String getAdUnitId() {
        return "host-ad-unit";
    }

    @Override
    public Map<String, Object> getLocalExtraParameters() {
        return localExtras;
    }

    @Override
    public Bundle getServerParameters() {
        return serverParameters;
    }

    @Override
    public Bundle getCustomParameters() {
        // A new empty Bundle on each call, so nothing written into it is kept.
        return new Bundle();
    }

    @Override
    public Boolean hasUserConsent() {
        return userConsent;
    }

    @Override
    public Boolean isAgeRestrictedUser() {
        return null;
    }

    @Override
    public Boolean isDoNotSell() {
        return null;
    }

    @Override
    public String getConsentString() {
        return null;
    }

    @Override
    public boolean isTesting() {
        // Every instance reports a testing run.
        return true;
    }
}
