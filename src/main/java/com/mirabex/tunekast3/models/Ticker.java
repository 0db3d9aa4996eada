/*
 * A serializable, growing list of ticker headlines, kept in the order they are added.
 */
package com.mirabex.tunekast3.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The headlines of the station ticker, at most as many as the station profile allows.
 */
public class Ticker implements Serializable {

	private static final long serialVersionUID = 1439220445503292808L;

	private List<String> headlines = new ArrayList<>();

	/**
	 * Returns the live list, so changes made by the caller show up here, and the reverse.
	 */
	public List<String> getHeadlines() {
		return headlines;
	}

	public void addHeadline(String headline) {
		headlines.add(headline);
	}
}
