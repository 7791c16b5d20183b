/*
 * Reads one image entry from JSON in the constructor into final fields. Missing keys take the
 * defaults of optString and optInt, so an absent size, width or height reads as 0.
 */
package com.brivirel.am3.model;

import org.json.JSONObject;

/**
 * One image of a graphic creative: its URL, the screen size it is made for and its pixel size.
 */
public class ImageResult {
	private final String path;
	private final int size;
	private final int width;
	private final int height;

	public ImageResult(JSONObject json) {
		path = json.optString("_965a992a35ca6e409f4094562bc61fb6");
		size = json.optInt("size");
		width = json.optInt("width");
		height = json.optInt("height");
	}

	public String getPath() {
		return path;
	}

	public int getSize() {
		return size;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
