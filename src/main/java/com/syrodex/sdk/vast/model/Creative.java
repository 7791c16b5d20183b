/*
 * Parses one Creative element: its id, sequence, AdID and apiFramework attributes, then whichever
 * Linear, CompanionAds or NonLinearAds children it holds, skipping any other child. Creatives uses
 * getType to file each creative by kind.
 */
package com.syrodex.sdk.vast.model;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Creative implements Serializable{

	private String creativeId;
	private int sequence;
	private String adId;
	private String apiFramework;

	private Linear linear;
	private CompanionAds companionAds;
	private NonLinearAds nonLinearAds;
	
	public Creative(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		parser.require( XmlPullParser.START_TAG, null, "Creative");
		
		creativeId = parser.getAttributeValue(null, "id");
		String sequenceStr = parser.getAttributeValue(null, "sequence");
		// A missing sequence attribute becomes 0; a non-numeric one throws NumberFormatException
		// out of the constructor.
		sequence = Integer.parseInt(sequenceStr == null ? "0" : sequenceStr);
		adId = parser.getAttributeValue(null, "AdID");
		apiFramework = parser.getAttributeValue(null, "apiFramework");
		
		while(parser.next() != XmlPullParser.END_TAG)
		{
			if(parser.getEventType() == XmlPullParser.START_TAG)
			{
				String name = parser.getName();
				if(name.equals("Linear"))
				{
					linear = new Linear(parser);
				}
				else if(name.equals("CompanionAds"))
				{
					companionAds = new CompanionAds(parser);
				}
				else if(name.equals("NonLinearAds"))
				{
					nonLinearAds = new NonLinearAds(parser);
				}
				else
				{
					XmlHelper.skip(parser);
				}
			}
		}
	}
	
	public String getType()
	{
		// The order of priority is linear, then nonLinear, then companion, so a creative that
		// holds both Linear and CompanionAds reports linear.
		return linear != null ? "linear" : (nonLinearAds != null ? "nonLinear" 
				: (companionAds != null ? "companion" : "unknown"));
	}

	public Linear getLinear() {
		
		return linear;
	}
}
