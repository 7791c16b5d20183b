/*
 * Parses a Creatives element into a map from creative kind to Creative and skips any other child
 * element.
 */
package com.syrodex.sdk.vast.model;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Creatives implements Serializable{

	private Map<String, Creative> creativesByType = new HashMap<String, Creative>();
	public Creatives(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		parser.require( XmlPullParser.START_TAG, null, "Creatives");
		while(parser.next() != XmlPullParser.END_TAG)
		{
			if(parser.getEventType() == XmlPullParser.START_TAG)
			{
				String name = parser.getName();
				if(name.equals("Creative"))
				{
					Creative cr = new Creative(parser);
					// A later creative of the same kind replaces the earlier one, so with two
					// linear creatives getLinearCreative returns the second. It returns null when
					// no creative is linear.
					creativesByType.put(cr.getType(), cr);
				}
				else
				{
					XmlHelper.skip(parser);
				}
			}
		}
	}
	
	public Creative getLinearCreative()
	{
		return creativesByType.get("linear");
	}
}
