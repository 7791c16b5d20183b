/*
 * Stand-in for myTarget (com.my.target): the content of a loaded native ad.
 */
package com.my.target.nativeads.banners;

import com.my.target.common.models.ImageData;

public class NativePromoBanner {
    private String title;
    private String description;
    private ImageData icon;
    private ImageData image;
    private String ctaText;
    private float rating;
    private String disclaimer;

    /**
     * Nothing sets these fields, so the getters give null or zero.
     */
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public ImageData getIcon() { return icon; }
    public ImageData getImage() { return image; }
    public String getCtaText() { return ctaText; }
    public float getRating() { return rating; }
    public String getDisclaimer() { return disclaimer; }
}
