/*
 * Describes one block of the main page as plain values, with two derived readings.
 * getLayoutPauseDuration parses the pause text again on every call, while setLayoutStyle parses
 * the style text once and caches the cell counts. The poll and "more" links exist both as a single
 * URL and as a list. The lists start empty and are handed out live, and nothing here keeps a
 * single URL and its list in step.
 */
package com.mirabex.tunekast3.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One block of the main page: what it shows, its title and "more" link, where and how often its
 * content is polled, and its layout style. The style is the number of cells on each row, comma
 * separated, so "1,3,3" is one wide row and then two rows of three; parsedLayoutStyle holds those
 * numbers.
 */
public class PageMasterItem implements Serializable {

	private static final long serialVersionUID = 4841006513279466374L;

	private int contentTypeId;
	private String layoutContent;
	private String layoutTitle;
	private String layoutTitleImageUrl;
	private String layoutStyle;
	private String layoutPauseDuration;
	private int layoutPoll;
	private String layoutPollUrl;
	private List<String> layoutPollUrls = new ArrayList<>();
	private String layoutMoreUrl;
	private List<String> layoutMoreUrls = new ArrayList<>();
	private String layoutMoreDest;
	private String layoutNxtScrnTitle;
	/**
	 * null until setLayoutStyle is first called; after that it holds one entry for each part of
	 * the style that parsed, in order. getParsedLayoutStyle returns this array itself, not a copy.
	 */
	private Integer[] parsedLayoutStyle;

	public int getContentTypeId() {
		return contentTypeId;
	}

	public void setContentTypeId(int contentTypeId) {
		this.contentTypeId = contentTypeId;
	}

	public String getLayoutContent() {
		return layoutContent;
	}

	public void setLayoutContent(String layoutContent) {
		this.layoutContent = layoutContent;
	}

	public String getLayoutTitle() {
		return layoutTitle;
	}

	public void setLayoutTitle(String layoutTitle) {
		this.layoutTitle = layoutTitle;
	}

	public String getLayoutTitleImageUrl() {
		return layoutTitleImageUrl;
	}

	public void setLayoutTitleImageUrl(String layoutTitleImageUrl) {
		this.layoutTitleImageUrl = layoutTitleImageUrl;
	}

	public String getLayoutStyle() {
		return layoutStyle;
	}

	/**
	 * In seconds; 0 when the item gives none that is a number.
	 */
	public int getLayoutPauseDuration() {
		// The catch covers both a null pause text (trim throws) and text that is not an int: " 15
		// " gives 15, while "15s" or null give 0.
		try {
			return Integer.parseInt(layoutPauseDuration.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	public void setLayoutPauseDuration(String layoutPauseDuration) {
		this.layoutPauseDuration = layoutPauseDuration;
	}

	public int getLayoutPoll() {
		return layoutPoll;
	}

	public void setLayoutPoll(int layoutPoll) {
		this.layoutPoll = layoutPoll;
	}

	public String getLayoutPollUrl() {
		return layoutPollUrl;
	}

	public void setLayoutPollUrl(String layoutPollUrl) {
		this.layoutPollUrl = layoutPollUrl;
	}

	public List<String> getLayoutPollUrls() {
		return layoutPollUrls;
	}

	public String getLayoutMoreUrl() {
		return layoutMoreUrl;
	}

	public void setLayoutMoreUrl(String layoutMoreUrl) {
		this.layoutMoreUrl = layoutMoreUrl;
	}

	public List<String> getLayoutMoreUrls() {
		return layoutMoreUrls;
	}

	public String getLayoutMoreDest() {
		return layoutMoreDest;
	}

	public void setLayoutMoreDest(String layoutMoreDest) {
		this.layoutMoreDest = layoutMoreDest;
	}

	public String getLayoutNxtScrnTitle() {
		return layoutNxtScrnTitle;
	}

	public void setLayoutNxtScrnTitle(String layoutNxtScrnTitle) {
		this.layoutNxtScrnTitle = layoutNxtScrnTitle;
	}

	public Integer[] getParsedLayoutStyle() {
		return parsedLayoutStyle;
	}

	/**
	 * Parts that are not numbers are left out.
	 */
	public void setLayoutStyle(String layoutStyle) {
		this.layoutStyle = layoutStyle;
		List<Integer> parsed = new ArrayList<Integer>();
		// The style must not be null here. split drops trailing empty parts, so "1,3," gives "1"
		// and "3". An inner empty part, as in "1,,3", still reaches valueOf and is skipped there.
		for (String part : layoutStyle.split(",")) {
			try {
				// trim lets "1, 3" parse. Values past int range also throw NumberFormatException
				// and are skipped, and negatives such as "-2" are kept. Example: "1, 3,x,3" yields
				// [1, 3, 3].
				parsed.add(Integer.valueOf(part.trim()));
			} catch (NumberFormatException e) {
				// not a cell count
			}
		}
		// Rebuilt on every call, so the array always matches the last style set. A style with no
		// valid part gives an empty array, not null.
		parsedLayoutStyle = parsed.toArray(new Integer[parsed.size()]);
	}
}
