/*
 * Stand-in for PubNative (net.pubnative.library): one ad of a response.
 */
package net.pubnative.library.request.model;

/**
 * No field is ever set, so every getter gives null or zero, unlike SDK ads.
 */
public class PubnativeAdModel {
    private String clickUrl;
    private String iconUrl;
    private String bannerUrl;
    private String ctaText;
    private String title;
    private String description;
    private float rating;

    public String getClickUrl() { return clickUrl; }
    public String getIconUrl() { return iconUrl; }
    public String getBannerUrl() { return bannerUrl; }
    public String getCtaText() { return ctaText; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public float getRating() { return rating; }
}
