/*
 * Stand-in for MoPub (com.mopub), an ad network SDK that is not rebuilt here: a native ad made of
 * texts, image URLs and extras.
 */
package com.mopub.nativeads;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

public abstract class StaticNativeAd extends BaseNativeAd {
    private String title;
    private String text;
    private String mainImageUrl;
    private String iconImageUrl;
    private String callToAction;
    private String clickDestinationUrl;
    private String privacyInformationIconClickThroughUrl;
    private final Map<String, Object> extras = new HashMap<>();

    /**
     * Unlike MoPub's StaticNativeAd, title, text, call to action, privacy URL and extras can be
     * set here but never read back.
     */
    public void setTitle(String title) { this.title = title; }
    public void setText(String text) { this.text = text; }
    public String getMainImageUrl() { return mainImageUrl; }
    public void setMainImageUrl(String url) { this.mainImageUrl = url; }
    public String getIconImageUrl() { return iconImageUrl; }
    public void setIconImageUrl(String url) { this.iconImageUrl = url; }
    public void setCallToAction(String callToAction) { this.callToAction = callToAction; }
    public String getClickDestinationUrl() { return clickDestinationUrl; }
    public void setClickDestinationUrl(String url) { this.clickDestinationUrl = url; }
    public void setPrivacyInformationIconClickThroughUrl(String url) { this.privacyInformationIconClickThroughUrl = url; }

    public void addExtra(String key, Object value) {
        extras.put(key, value);
    }

    @Override
    public void prepare(View view) {
    }

    @Override
    public void clear(View view) {
    }

    @Override
    public void destroy() {
    }

    public void recordImpression(View view) {
    }

    public void handleClick(View view) {
    }
}
