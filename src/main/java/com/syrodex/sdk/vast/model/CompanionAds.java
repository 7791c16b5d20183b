/*
 * Parses a CompanionAds element, keeping its raw required attribute and one Companion object per
 * Companion child, in document order. Other child elements are skipped whole, so the loop ends at
 * this element's own end tag.
 */
package com.syrodex.sdk.vast.model;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CompanionAds implements Serializable{

	private String required;
	private List<Companion> companions = new ArrayList<Companion>();
	
	public CompanionAds(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		parser.require( XmlPullParser.START_TAG, null, "CompanionAds");
		
		required = parser.getAttributeValue(null, "required");
		while(parser.next() != XmlPullParser.END_TAG)
		{
			if(parser.getEventType() == XmlPullParser.START_TAG)
			{
				String name = parser.getName();
				if(name.equals("Companion"))
				{
					companions.add(new Companion(parser));
				}
				else
				{
					XmlHelper.skip(parser);
				}
			}
		}
	}
}
