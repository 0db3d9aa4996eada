/*
 * Supplies canned traffic data through prepareTestData. For ids 1121 and 1122 it builds a
 * TrafficMaster from the fixture arrays and returns it serialized by TrafficMasterParser. For 2050
 * it sets a StationProfile's traffic URL to one naming point 1121. For 1120 it fills the given
 * TrafficMaster with items whose road condition is random. Other ids return the model unchanged.
 */
package com.mirabex.tunekast3.test.tests;

import com.mirabex.tunekast3.models.StationProfile;
import com.mirabex.tunekast3.models.TrafficItem;
import com.mirabex.tunekast3.models.TrafficLegendItem;
import com.mirabex.tunekast3.models.TrafficMaster;
import com.mirabex.tunekast3.modules.TestingHelper;
import com.mirabex.tunekast3.parsers.TrafficMasterParser;
import com.mirabex.tunekast3.test.utils.SimpleTester;

import java.util.ArrayList;
import java.util.Random;

public class TrafficDataTester extends SimpleTester {

	public TrafficDataTester(TestingHelper context) {
		super(context);
	}

	/**
	 * The fixture arrays are parallel, so index i of each belongs to the same item or legend
	 * entry. The loops are bounded by podcastAudios.length and legendItemMd5.length, and a shorter
	 * partner array throws ArrayIndexOutOfBoundsException.
	 */
	private final String[] itemImages = new String[] {
			"http://static.covers.example/covers/500/51xNPsEoLwL.jpg",
			"http://static.covers.example/covers/500/41OSsZZ2BXRZZ2B9L.jpg",
			"http://static.covers.example/covers/500/613jyUFGBJL.jpg",
			"http://static.covers.example/covers/500/51xCgy6ZZ2BbrL.jpg" };

	private final String[] podcastAudios = new String[] {
			"http://audio.talk-network.example/show/audio/mp3/7353d7de-a4b5-4cea-a944-650bcb7f7efa.mp3",
			"http://podcast-track.example/podcast_track.mp3?iTunes=play&stationId=3381&episodeId=6666124&url=http%3A%2F%2Fpodcast.station.example%2Fstation2%2F4263497.mp3&",
			"http://podcast-track.example/podcast_track.mp3?iTunes=play&stationId=3381&episodeId=6664741&url=http%3A%2F%2Fpodcast.station.example%2Fstation2%2F4262296.mp3&",
			"http://podcast-track.example/podcast_track.mp3?iTunes=play&stationId=3381&episodeId=6659338&url=http%3A%2F%2Fpodcast.station.example%2Fstation2%2F4258691.mp3&" };

	private final String[] testTitles = new String[] { "Test1", "test2",
			"test3", "test4" };

	private final String[] testIds = new String[] { "361", "112", "id3", "aaa" };

	private final String[] legendItemMd5 = new String[] {
			"297211e0e6c0924016415677137212b0",
			"e1f7cd5828c05f80162805d6a62132be",
			"bf9725aac0e579be5577dcd6a8370ffa",
			"9583c0e21ed3207114d6952eed38d93f" };

	private final String[] legendItemImage = new String[] {
			"http://static.covers.example/media/images/traffic/dot_green.png",
			"http://static.covers.example/media/images/traffic/dot_yellow.png",
			"http://static.covers.example/media/images/traffic/dot_red.png",
			"http://static.covers.example/media/images/traffic/dot_black.png" };

	private final String[] legendItemTitle = new String[] { "Clear",
			"Slight Delays", "Expect Delays", "Blocked", };

	/**
	 * Road conditions line up with the legend entries by index, and createTestTrafficMaster gives
	 * traffic item i the same condition as legend entry i.
	 */
	private final int[] legendItemRoadCondition = new int[] { 1, 2, 3, 4 };

	public String getName() {
		return "Traffic Data Tester";
	}

	public Object prepareTestData(int id, Object model, Object... args) {
		Object result = model;
		switch (id) {
		// Both 1121 and 1122 ignore the model and return freshly generated traffic text.
		case 1121:
			result = createTestTrafficMaster(null);
			break;
		case 1122:
			result = createTestTrafficMaster(null);
			break;
		case 2050:
			// Only a StationProfile model is changed; any other model passes through untouched.
			if (model instanceof StationProfile) {
				String url = "internal_test://?point=1121";
				((StationProfile) model).setTrafficUrl(url);
			}
			break;
		case 1120:
			// Casts the model, so id 1120 must come with a TrafficMaster, which is changed in
			// place and also returned.
			createMockItems((TrafficMaster) model, podcastAudios, testTitles,
					testIds);
			break;
		}
		return result;
	}

	/**
	 * Builds a fully loaded TrafficMaster and returns its serialized form; its play-all URL names
	 * point 1122, which prepareTestData answers with another generated master.
	 */
	private StringBuilder createTestTrafficMaster(StringBuilder builder) {
		TrafficMaster master = new TrafficMaster();
		master.setAdListParameters("");
		master.setAdListSiteId("");
		master.setAdListPartnerId("");
		master.setCity("Test city");
		master.setPageTitle("Test page title");
		master.setPlayAllUrl("internal_test://?point=1122");

		ArrayList<TrafficLegendItem> legend = new ArrayList<TrafficLegendItem> ();
		int i = 0;
		for (i = 0; i < legendItemMd5.length; i++) {
			TrafficLegendItem item = new TrafficLegendItem();
			item.setImgMd5(legendItemMd5[i]);
			item.setImgUrl(legendItemImage[i]);
			item.setRoadCondition(legendItemRoadCondition[i]);
			item.setTitle(legendItemTitle[i]);			
			legend.add(item);
		}
		master.setLegendItems(legend);

		ArrayList<TrafficItem> items = new ArrayList<TrafficItem>();	
		// Item i takes entry i from every fixture array; e.g. item 0 gets road condition 1, id
		// "361" and the subtitle "Test subtitle #0".
		for (i = 0; i < podcastAudios.length; i++) {
			TrafficItem item = new TrafficItem();
			item.setAudioUrl(podcastAudios[i]);
			item.setId(testIds[i]);
			item.setImageMd5("");
			item.setImageUrl(itemImages[i]);
			item.setLine1(testTitles[i]);
			item.setLine2("Test subtitle #" + i);
			item.setRoadCondition(legendItemRoadCondition[i]);
			item.setRoadConditionImageMd5(legendItemMd5[i]);
			item.setRoadConditionImageUrl(legendItemImage[i]);
			items.add(item);
		}
		master.setItems(items);
		master.setJsonData("");
		master.setLoadComplete(true);
		TrafficMasterParser parser = new TrafficMasterParser();
		return new StringBuilder(parser.generate(master).toString());
	}

	/**
	 * Replaces the master's item list with one item per audio URL; titles and ids must be at least
	 * as long as audios.
	 */
	private void createMockItems(TrafficMaster master, String[] audios,
			String[] titles, String[] ids) {
		final ArrayList<TrafficItem> items = new ArrayList<TrafficItem>();
		Random r = new Random();
		int i;
		for (i = 0; i < audios.length; i++) {
			TrafficItem item = new TrafficItem();
			item.setAudioUrl(audios[i]);
			item.setId(ids[i]);
			item.setLine1(titles[i]);
			item.setLine2("Test #" + i);
			// nextInt(3) yields 0 to 2, so road conditions fall in 1 to 3 and never reach 4.
			item.setRoadCondition(r.nextInt(3) + 1);
			item.setImageMd5("");
			item.setImageUrl("");
			items.add(item);
		}
		master.setItems(items);
	}

}
