/*
 * Stand-in for myTarget (com.my.target): an image of a native ad.
 */
package com.my.target.common.models;

public class ImageData {
    private String url;

    public String getUrl() {
        return url;
    }
}
