/*
 * Builds a new MaxNativeAdView on each call from a LinearLayout holding a title, body, icon and
 * button, with a binder that finds each child by its fixed id.
 */
package com.applovin.mediation.adsyield;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;

/**
 * A host's native template made of plain views: title, body, icon and call to action, bound by id.
 */
final class NativeTemplate {
    /**
     * Distinct within one template; the binder looks the views up by these values.
     */
    static final int TITLE = 1;
    static final int BODY = 2;
    static final int ICON = 3;
    static final int CALL_TO_ACTION = 4;

    static MaxNativeAdView build(Context context) {
        LinearLayout main = new LinearLayout(context);
        main.addView(view(new TextView(context), TITLE));
        main.addView(view(new TextView(context), BODY));
        main.addView(view(new ImageView(context), ICON));
        main.addView(view(new Button(context), CALL_TO_ACTION));
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(main)
                .setTitleTextViewId(TITLE)
                .setBodyTextViewId(BODY)
                .setIconImageViewId(ICON)
                .setCallToActionButtonId(CALL_TO_ACTION)
                .build();
        return new MaxNativeAdView(binder, context);
    }

    /**
     * Sets the id and returns the same view, so creating it and giving it an id fit in one addView
     * call.
     */
    private static <T extends android.view.View> T view(T view, int id) {
        view.setId(id);
        return view;
    }
}
