/*
 * Reads one ClickTracking element from an XmlPullParser positioned on its start tag and keeps its
 * text as the tracking URL; require throws if the parser sits elsewhere.
 */
package com.syrodex.sdk.vast.model;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ClickTracking implements Serializable{

	public ClickTracking(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		parser.require( XmlPullParser.START_TAG, null, "ClickTracking");
		
		url = XmlHelper.readText(parser);
	}
	
	private String url;

	public String getUrl() {
		return url;
	}
	
}
