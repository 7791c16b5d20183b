/*
 * Picks the image of a graphic creative that best fits the screen, scales it and fetches it with
 * Glide. Both public loaders share the same steps: measure the usable screen for the orientation,
 * choose the image whose size is nearest the shorter screen side, then compute pixel dimensions
 * that fill that side without exceeding the screen height. getAdSize blocks until the file is in
 * the cache, while loadImage sizes the view and loads into it asynchronously, reporting through
 * the listener.
 */
package com.brivirel.am3.core;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivirel.am3.model.ImageResult;
import com.brivirel.am3.model.creative.GraphicCreative;
import com.brivirel.am3.util.PathKey;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;

import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Helper class , that provide cached graphic content for Action
 * 
 */
public class ImageAdLoader
{
	/**
	 * Blocks the calling thread until Glide finishes the download; returns null when the creative
	 * has no image for the resolved orientation.
	 */
	public static ImageResult getAdSize(GraphicCreative creative, int orientation)
			throws InterruptedException, ExecutionException
	{
		ImageResult result = null;
		
		Point screenSize = getScreenSize(orientation);
		int deviceMinSize = Math.min(screenSize.x, screenSize.y);
		
		ImageResult image = findBestSize(creative, orientation, deviceMinSize);
		if (image == null) {
			result = null;
		} else { 
			Point adSize = computeImageSize(image, screenSize);
			
			// This only warms the cache at the computed size; the image is not decoded or
			// returned.
			Glide.with(Am3Sdk.getApplication())
					.load(new PathKey(image.getPath()))
					.downloadOnly(adSize.x, adSize.y)
					.get();
			
			result = image;
		}
		
		return result;
	}
	
	public static void loadImage(ImageView view, GraphicCreative creative, int orientation, RequestListener<PathKey, GlideDrawable> listener)
	{
		Point screenSize = getScreenSize(orientation);
		int deviceMinSize = Math.min(screenSize.x, screenSize.y);
		
		ImageResult image = findBestSize(creative, orientation, deviceMinSize);
		// With no image the listener gets onException with all-null arguments, so it must accept
		// nulls.
		if (image == null) {
			//complete operation with empty drawable
			listener.onException(null, null, null, false);
		} else { 
			Point adSize = computeImageSize(image, screenSize);

			//prepare image view
			ViewGroup.LayoutParams params = view.getLayoutParams();
			// The view must already have layout params, or this line fails; they are set to the
			// computed size before loading.
			params.width = adSize.x;
			params.height = adSize.y;
			view.setLayoutParams(params);

			Glide.with(Am3Sdk.getApplication())
				.load(new PathKey(image.getPath()))
				.override(adSize.x, adSize.y)
				.dontAnimate()
				.fitCenter()
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.listener(listener)
				.into(view);
		}
	}
	
	private static Point computeImageSize(ImageResult image, Point screen)
	{
		Point result = new Point();
		
		//scale to the smaller screen side
		int screenMinSize = Math.min(screen.x, screen.y);
		// Example: screen 1080x1794, image size 540 and 600x900 gives scale 2 and 1200x1800; 1800
		// exceeds 1794, so h becomes 1794 and w = (int)(0.99667 * 1200) = 1196. Only the height is
		// capped against the screen.
		double scale = (double) screenMinSize / image.getSize();
		int w = (int) (image.getWidth() * scale);
		int h = (int) (image.getHeight() * scale);
		
		//scale down if we have image that out of vertical space
		if (h > screen.y) {
			scale =  (double) screen.y / h;
			h = screen.y;
			w = (int) (scale * w);
		} 		
	
		result.x = w;
		result.y = h;
		
		return result;
	}
	
	/**
	 * @param orientation
	 * 
	 * @return screen space without the status bar
	 */
	private static Point getScreenSize(int orientation) {
		Point screenSize = new Point();
		
		//works in all orientations
		Resources res = Am3Sdk.getApplication().getResources();
		DisplayMetrics metrics = res.getDisplayMetrics();
		
		int screenW = metrics.widthPixels;
		int screenH = metrics.heightPixels - getStatusBarHeight();

		//0 means the current configuration orientation
		orientation = orientation == 0 ? res.getConfiguration().orientation : orientation;
		// In a portrait configuration, metrics 1080x1920 with a 63 px status bar give 1080x1857.
		// Any other value after resolving leaves the point at 0x0.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			//collect portrait dimensions
			screenSize.x = Math.min(screenW, screenH);
			screenSize.y = Math.max(screenW, screenH);
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			//collect landscape dimensions
			screenSize.x = Math.max(screenW, screenH);
			screenSize.y = Math.min(screenW, screenH);
		}		
		
		return screenSize;
	}
	
	/**
	 * Select best ad size depending on orientation
	 * 
	 * @return the best ad size or null if list is empty
	 */
	public static ImageResult findBestSize(GraphicCreative creative, int orientation, int deviceMinSize) {
		List<ImageResult> images = null; 
		
		//0 means the current configuration orientation
		int resolved = orientation == 0 ? Am3Sdk.getApplication().getResources().getConfiguration().orientation : orientation;
		// Anything not portrait uses the landscape list, unlike getScreenSize, which only fills
		// portrait or landscape.
		if (resolved == Configuration.ORIENTATION_PORTRAIT) {
			images = creative.getPortraitImages();
		} else {
			images = creative.getLandscapeImages();
		}
		
		ImageResult best = null;
		
		if (images != null && !images.isEmpty()) 
		{
			// -1 marks no candidate yet, and strict less-than keeps the first image on ties: with
			// device side 1080 and sizes 720, 1200, 960, the diffs are 360, 120, 120, so 1200
			// wins.
			int diff = -1;
			
			for (ImageResult adSize : images) 
			{
				int size = Math.abs(adSize.getSize() - deviceMinSize);
				if (diff == -1 || size < diff) {
					best = adSize;
					diff = size;
				}
			}
		}
		
		return best;
	}	
	
	public static int getStatusBarHeight() {
		int result = 0;
		Resources res = Am3Sdk.getApplication().getResources();
		// A missing platform dimen yields id 0, so the height stays 0 and nothing is subtracted.
		int resId = res.getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) {
			result = res.getDimensionPixelSize(resId);
		}

		return result;
	}
}
