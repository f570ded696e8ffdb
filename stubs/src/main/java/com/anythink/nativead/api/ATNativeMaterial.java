/* Stand-in for the AT ad SDK: what a native ad shows. The stand-in's ads have no media view. */
package com.anythink.nativead.api;

import android.view.View;

public class ATNativeMaterial {
    private final String title;
    private final String descriptionText;
    private final String callToActionText;
    private final String iconImageUrl;
    private final String mainImageUrl;
    private final String domain;
    private final String warning;
    private final String adFrom;

    public ATNativeMaterial(String title, String descriptionText, String callToActionText, String iconImageUrl,
                            String mainImageUrl, String domain, String warning, String adFrom) {
        this.title = title;
        this.descriptionText = descriptionText;
        this.callToActionText = callToActionText;
        this.iconImageUrl = iconImageUrl;
        this.mainImageUrl = mainImageUrl;
        this.domain = domain;
        this.warning = warning;
        this.adFrom = adFrom;
    }

    public String getTitle() {
        return title;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public String getCallToActionText() {
        return callToActionText;
    }

    public String getIconImageUrl() {
        return iconImageUrl;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }

    public String getDomain() {
        return domain;
    }

    public String getWarning() {
        return warning;
    }

    public String getAdFrom() {
        return adFrom;
    }

    public View getAdMediaView() {
        return null;
    }
}
