package com.applovin.mediation.adsyield.custom;

import android.widget.TextView;

/**
 * Holds the domain and warning labels that the app registers for native rendering, one set per
 * process.
 */
public class CustomViewManager {
    private static final CustomViewManager instance = new CustomViewManager();

    private TextView domainView;
    private TextView warningView;

    public static CustomViewManager getInstance() {
        return instance;
    }

    public TextView getDomainView() {
        return domainView;
    }

    public void setDomainView(TextView domainView) {
        this.domainView = domainView;
    }

    public TextView getWarningView() {
        return warningView;
    }

    public void setWarningView(TextView warningView) {
        this.warningView = warningView;
    }
}
