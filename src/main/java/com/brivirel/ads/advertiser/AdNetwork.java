/*
 * Maps each ad network to a report key and to the adapter class names it uses for banner,
 * interstitial, native and rewarded ads, and resolves a class name back to its network. An empty
 * string marks a format the network has no class for. Each reverse lookup scans values() in
 * declaration order, compares case-insensitively, returns the first match and falls back to MOPUB
 * when nothing matches, so an unknown or null class name is reported as MOPUB. FLURRY and
 * FLURRY_NATIVE_VIDEO share the key "flurry", so both report under one name.
 */
package com.brivirel.ads.advertiser;

public enum AdNetwork {
    MOPUB("mopub", "", "", "MoPubStaticNativeAd", "MoPubRewardedVideo"),
    MOPUB_HTML("mopub_html", "HtmlBanner", "HtmlInterstitial"),
    MOPUB_MRAID("mopub_mraid", "MraidBanner", "MraidInterstitial"),
    INMOBI("inmobi", "InMobiBanner", "InMobiInterstitial", "InMobiStaticNativeAd", "InMobiRewardedCustomEvent"),
    MILLENIAL("millenial", "MillennialBanner", "MillennialInterstitial","", "MillennialRewarded"),
    ADMOB("admob", "GooglePlayServicesBanner", "GooglePlayServicesInterstitial", "GooglePlayStaticNativeAd", "GooglePlayServicesRewardedVideo"),
    CHARTBOOST("chartboost"),
    VUNGLE("vungle"),
    REVMOB("revmob"),
    LIFESTREET("Lifestreet", "LSMopubBannerAdapter", "LSMopubInterstitialAdapter"),
    FACEBOOK("Facebook", "FacebookBanner", "FacebookInterstitial", "FacebookStaticNativeAd", ""),
    A9("a9", "AmazonAd", "AmazonAdInterstitial"),
    SESSIONM("sessionm"),
    PUBNATIVE("pubnative", "", "", "PubnativeNativeAd", ""),
    FLURRY("flurry", "", "", "FlurryStaticNativeAd", "FlurryCustomEventRewarded"),
    FLURRY_NATIVE_VIDEO("flurry", "", "", "FlurryVideoEnabledNativeAd", ""),
    RUBICON("rubicon", "RFMMopubBannerAdapter", "RFMMopubInterstitialAdapter"),
    MYTARGET("mytarget", "MyTargetMopubEventBanner", "MyTargetMopubEventInterstitial", "MyTargetStaticNativeAd", "MyTargetMopubEventRewarded"),
    UNITY("applifier", "", "", "", "UnityRewardedVideo"),
    SMAATO("smaato", "SomaMopubAdapter", "SomaMopubAdapterInterstitial", "SmaatoForwardingNativeAd", "");

    private String key;
    private String bannerClass;
    private String interstitialClass;
    private String nativeClass;
    private String rewardedClass;

    /**
     * Networks built with only a key have no class name for any format, so the lookups below can
     * only reach them through an empty class name.
     */
    AdNetwork(String key) {
        this(key, "", "");
    }

    /**
     * Native and rewarded class names default to empty, so these networks are only found by banner
     * or interstitial lookups.
     */
    AdNetwork(String key, String bannerClass, String interstitialClass) {
        this(key, bannerClass, interstitialClass, "", "");
    }

    AdNetwork(String key, String bannerClass, String interstitialClass, final String nativeClass, final String rewardedClass) {
        this.key = key;
        this.bannerClass = bannerClass;
        this.interstitialClass = interstitialClass;
        this.nativeClass = nativeClass;
        this.rewardedClass = rewardedClass;
    }

    public String getKey() {
        return key;
    }

    public String getBannerClass() {
        return bannerClass;
    }

    public String getInterstitialClass() {
        return interstitialClass;
    }

    public String getNativeClass() {
        return nativeClass;
    }

    public String getRewardedClass() {
        return rewardedClass;
    }

    /**
     * An empty className matches the first constant whose banner class is empty, which here is
     * MOPUB itself; a null className never matches because equalsIgnoreCase(null) is false, so it
     * falls through to MOPUB.
     */
    public static AdNetwork fromBannerClass(String className) {
        for (AdNetwork network : values()) {
            if (network.getBannerClass().equalsIgnoreCase(className)) {
                return network;
            }
        }
        return MOPUB;
    }

    public static AdNetwork fromInterstitialClass(String className) {
        for (AdNetwork network : values()) {
            if (network.getInterstitialClass().equalsIgnoreCase(className)) {
                return network;
            }
        }
        return MOPUB;
    }

    /**
     * For the native format an empty className skips MOPUB, whose native class is set, and returns
     * MOPUB_HTML, the first constant with an empty native class.
     */
    public static AdNetwork fromNativeClass(final String className) {
        for (final AdNetwork network : values()) {
            if (network.getNativeClass().equalsIgnoreCase(className)) {
                return network;
            }
        }
        return MOPUB;
    }

    /**
     * Declaration order decides ties: MOPUB comes first with an empty-free rewarded class, so a
     * rewarded class shared by two constants would resolve to the earlier one.
     */
    public static AdNetwork fromRewardedClass(final String className) {
        for (final AdNetwork network : values()) {
            if (network.getRewardedClass().equalsIgnoreCase(className)) {
                return network;
            }
        }
        return MOPUB;
    }

}
