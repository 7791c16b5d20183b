/*
 * Parses a VideoClicks element. The ClickThrough text becomes the click-through URL, and each
 * ClickTracking and CustomClick child is appended to its list in document order. Unknown children
 * are skipped, so the loop stops only at this element's own end tag.
 */
package com.syrodex.sdk.vast.model;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VideoClicks implements Serializable{

	private String clickThrough;
	
	private List<CustomClick> customClicks = new ArrayList<CustomClick>();
	private List<ClickTracking> clickTracking = new ArrayList<ClickTracking>();
	
	
	public VideoClicks(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		parser.require(XmlPullParser.START_TAG, null, "VideoClicks");
		
		while(parser.next() != XmlPullParser.END_TAG)
		{
			if(parser.getEventType() == XmlPullParser.START_TAG)
			{
				String tagName = parser.getName();
				if(tagName.equals("ClickThrough"))
				{
					// If ClickThrough appears more than once, the last one read is kept.
					clickThrough = XmlHelper.readText(parser);
				} 
				else if (tagName.equals("ClickTracking"))
				{
					clickTracking.add(new ClickTracking(parser));
				}
				else if (tagName.equals("CustomClick"))
				{
					customClicks.add(new CustomClick(parser));
				}
				else
				{
					XmlHelper.skip(parser);
				}
			}
		}
	}
	
	public String getClickThrough() {
		return clickThrough;
	}

	public List<ClickTracking> getClickTracking() {
		return clickTracking;
	}

	
}
