/*
 * Builds mock station data for test 1110: it keeps the first station of a MultistationMaster and
 * appends one generated item per test image, each carrying its image URL and expected MD5. The
 * image and hash arrays are read by the same index, so they must stay in the same order.
 */
package com.mirabex.tunekast3.test.tests;

import com.mirabex.tunekast3.models.MultistationItem;
import com.mirabex.tunekast3.models.MultistationMaster;
import com.mirabex.tunekast3.modules.TestingHelper;
import com.mirabex.tunekast3.test.utils.SimpleTester;

import java.util.ArrayList;

public class MultistationDataTester extends SimpleTester {

	/**
	 * Prefix joined to every file name in differentImages, so all test images come from one server
	 * folder.
	 */
	private final String baseAddress = "http://192.168.1.2:8080/images/";

	/**
	 * Twelve image URLs of varied sizes and shapes; index i matches differentImagesMd5[i], so
	 * reordering one array needs the same change in the other.
	 */
	private final String[] differentImages = {
			baseAddress + "large.png",
			baseAddress + "long.png",
			baseAddress + "small.png",
			baseAddress + "tall.png",
			baseAddress + "large.jpg",
			baseAddress + "long.jpg",
			baseAddress + "small.jpg",
			baseAddress + "tall.jpg",
			baseAddress + "short-long.png",
			baseAddress + "tall-long.png",
			baseAddress + "normal-long.png",
			baseAddress + "normal-tall.png" };

	private final String[] differentImagesMd5 = {
			"acd3603a89bb90d65cdf6ce985fb35d8", // large.png
			"216895825da92792c3879d82ac9ef0f0", // long.png
			"9e3d53d96e8c4aac7edb9391ef8c794f", // small.png
			"01f6851cd99bcbfcf3d772b7617e00e1", // tall.png
			"e05a727654d5a6eed10c42a54267db33", // large.jpg
			"b117a77121a432bd52a21f3ac72471fe", // long.jpg
			"53908e9eb165ec106e4b15a2f1eda1f9", // small.jpg
			"6b0af9515e9fcfc74db713ae91922d3a", // tall.jpg
			"d2acfb2781f6bac65b4498083b169b28", // short-long.png
			"7772854f73dbaec274be83531d345eca", // tall-long.png
			"c18a421e2b0fb14e00a3ad9dd8be2743", // normal-long.png
			"27a03dbe9f7471cfa49fb704206a944d", // normal-tall.png
	}; 

	public MultistationDataTester(TestingHelper testingHelper) {
		super(testingHelper);
	}

	/**
	 * Only test 1110 changes sender, which must then be a MultistationMaster or the cast throws;
	 * any other id leaves it untouched, and the same object is returned either way.
	 */
	@Override
	public Object prepareTestData(int testId, Object sender, Object... params) {
		switch (testId) {
		case 1110: {
			createMockItemsWithImages((MultistationMaster)sender, differentImages, differentImagesMd5);
		}
			break;
		}

		return sender;
	}

	/**
	 * imagesMd5 must be at least as long as images, or the loop throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void createMockItemsWithImages(MultistationMaster master,
			String[] images, String[] imagesMd5) {
		ArrayList<MultistationItem> items = new ArrayList<MultistationItem>();

		// The real first station stays at position 0, and the mock items follow at positions 1 to
		// 12.
		MultistationItem correctMaster = master.getMultistationItem(0);
		items.add(correctMaster);

		for (int i=0;i<images.length;i++) {
			MultistationItem mi = new MultistationItem();
			mi.setCity("vice city");
			mi.setDisplayStationName("Test " + images[i]);
			mi.setGenreName("Hard rock");
			mi.setGenreNameSpa("hr");
			mi.setState("russia");
			mi.setIcon(images[i]);
			mi.setIconMd5(imagesMd5[i]);
			mi.setText1("Some text 1 #" + i);
			mi.setText2("Some text 2 #" + i);
			mi.setNxtSrnUrl("");
			items.add(mi);
		}
		master.setStations(items);		
	}
}
