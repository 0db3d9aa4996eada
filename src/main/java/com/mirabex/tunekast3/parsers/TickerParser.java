/*
 * Fetches a feed and reduces it to headlines. parseWithParams opens the URL and lets
 * RssChannelParser fill a fresh channel with at most the given number of items. It then closes the
 * stream and copies each title, in feed order, into the Ticker.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.RssChannel;
import com.mirabex.tunekast3.models.RssItem;
import com.mirabex.tunekast3.models.Ticker;
import com.axhive.logging.LogFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Takes the URL of the station's RSS feed, not its content: it fetches the feed on the calling
 * thread (an unreachable feed gives no headlines) and keeps the item titles as headlines. The params are the most headlines to keep, an
 * Integer; anything else keeps them all.
 */
public class TickerParser implements ParserWithParams<Ticker> {

	@Override
	public Ticker parse(String url) {
		return parseWithParams(url, null);
	}

	@Override
	public Ticker parseWithParams(String url, Object params) {
		Ticker ticker = new Ticker();
		int maxHeadlines = params instanceof Integer ? (Integer) params : Integer.MAX_VALUE;
		try {
			InputStream input = new URL(url).openStream();
			RssChannel channel = new RssChannel();
			new RssChannelParser().parserChannelFromStream(input, url, channel, maxHeadlines);
			// RssChannelParser logs XML errors itself, so only opening or closing the connection
			// reaches the catch below.
			input.close();
			for (RssItem item : channel.getItems()) {
				ticker.addHeadline(item.getTitle());
			}
		} catch (IOException e) {
			LogFactory.get().e(TickerParser.class, "Ticker: fail to load " + url, e);
		}
		return ticker;
	}
}
