/*
 * Stores one feed item's title, link, guid and source as given, with a list of its images. That
 * list starts empty and getImages returns it live, so images are appended to it directly.
 */
package com.mirabex.tunekast3.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One item of an RSS feed with the images it names (media:content, media:thumbnail or an image enclosure).
 */
public class RssItem implements Serializable {

	private static final long serialVersionUID = 5034982818733029812L;

	private String title;
	private String link;
	private String guid;
	private String source;
	private List<ImageInfo> images = new ArrayList<>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public List<ImageInfo> getImages() {
		return images;
	}

	/**
	 * width and height are 0 when the feed gives none.
	 */
	public static class ImageInfo implements Serializable {
		private static final long serialVersionUID = 4620938711205529346L;
		/**
		 * These fields are public and assigned directly rather than through setters; url and md5
		 * are null until assigned.
		 */
		public String url;
		public String md5;
		public int width;
		public int height;
	}
}
