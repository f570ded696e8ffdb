/* Stand-in for the AT ad SDK: the views of a native template, as the adapter maps them. */
package com.anythink.nativead.api;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ATNativePrepareInfo {
    /**
     * Of the views stored here, this stub gives back only the click view list, while the SDK's
     * class also gives out each view set on it.
     */
    private View parentView;
    private View titleView;
    private View descView;
    private View ctaView;
    private View iconView;
    private View mainImageView;
    private View adLogoView;
    private View adFromView;
    private View domainView;
    private View warningView;
    private List<View> clickViewList = new ArrayList<>();

    public void setParentView(View parentView) {
        this.parentView = parentView;
    }

    public void setTitleView(View titleView) {
        this.titleView = titleView;
    }

    public void setDescView(View descView) {
        this.descView = descView;
    }

    public void setCtaView(View ctaView) {
        this.ctaView = ctaView;
    }

    public void setIconView(View iconView) {
        this.iconView = iconView;
    }

    public void setMainImageView(View mainImageView) {
        this.mainImageView = mainImageView;
    }

    public void setAdLogoView(View adLogoView) {
        this.adLogoView = adLogoView;
    }

    public void setAdFromView(View adFromView) {
        this.adFromView = adFromView;
    }

    public void setDomainView(View domainView) {
        this.domainView = domainView;
    }

    public void setWarningView(View warningView) {
        this.warningView = warningView;
    }

    public List<View> getClickViewList() {
        return clickViewList;
    }

    public void setClickViewList(List<View> clickViewList) {
        this.clickViewList = clickViewList;
    }
}
