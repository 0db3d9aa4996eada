/*
 * Pulls an RSS stream event by event. A StringBuilder gathers the text between tags; start tags
 * open an item or add an image to the open one; end tags copy the gathered text into the channel
 * title or into the open item's fields. The stream is not closed here, because the caller owns it.
 */
package com.mirabex.tunekast3.parsers;

import android.text.TextUtils;
import android.util.Xml;

import com.mirabex.tunekast3.models.RssChannel;
import com.mirabex.tunekast3.models.RssItem;
import com.axhive.logging.LogFactory;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads an RSS 2.0 feed: the channel title and, for each item, title, link, guid, source and the
 * images of its media:content, media:thumbnail and image enclosure elements. An item without a
 * source gets the channel title.
 */
public class RssChannelParser {

	/**
	 * Adds at most maxItems items to channel. A malformed feed is logged, and the items read
	 * before the fault stay.
	 */
	public void parserChannelFromStream(InputStream input, String url, RssChannel channel, int maxItems) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			// element names keep their prefix, as in media:content
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(input, null);
			RssItem item = null;
			StringBuilder text = new StringBuilder();
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				String name = parser.getName();
				if (event == XmlPullParser.START_TAG) {
					// Cleared at every start tag, so an end tag sees only the text since the
					// latest start tag.
					text.setLength(0);
					if ("item".equals(name)) {
						// With maxItems 3, the fourth item's start tag ends the loop, so nothing
						// after it is read.
						if (channel.getItems().size() >= maxItems) {
							break;
						}
						item = new RssItem();
					} else if (item != null && ("media:content".equals(name) || "media:thumbnail".equals(name)
							|| ("enclosure".equals(name) && String.valueOf(parser.getAttributeValue(null, "type")).startsWith("image")))) {
						// An enclosure counts only when its type starts with image; String.valueOf
						// turns a missing type into "null", which fails that test instead of
						// throwing.
						RssItem.ImageInfo image = new RssItem.ImageInfo();
						image.url = parser.getAttributeValue(null, "url");
						// toInt turns a missing or non-numeric size into 0.
						image.width = toInt(parser.getAttributeValue(null, "width"));
						image.height = toInt(parser.getAttributeValue(null, "height"));
						item.getImages().add(image);
					}
				} else if (event == XmlPullParser.TEXT) {
					text.append(parser.getText());
				} else if (event == XmlPullParser.END_TAG) {
					String value = text.toString().trim();
					if (item == null) {
						// Only the first title outside any item counts, so a later one, as in a
						// channel image, does not replace it.
						if ("title".equals(name) && channel.getTitle() == null) {
							channel.setTitle(value);
						}
					} else if ("item".equals(name)) {
						if (TextUtils.isEmpty(item.getSource())) {
							// Still null if no channel title came before this item.
							item.setSource(channel.getTitle());
						}
						channel.getItems().add(item);
						item = null;
					} else if ("title".equals(name)) {
						item.setTitle(value);
					} else if ("link".equals(name)) {
						item.setLink(value);
					} else if ("guid".equals(name)) {
						item.setGuid(value);
					} else if ("source".equals(name)) {
						item.setSource(value);
					}
				}
			}
		} catch (XmlPullParserException | IOException e) {
			LogFactory.get().e(RssChannelParser.class, "Rss parser error, url=" + url, e);
		}
	}

	private int toInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
