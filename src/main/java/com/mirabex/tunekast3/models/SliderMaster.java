/*
 * Holds the slider settings and its cells, kept in the order addSliderMenuItem receives them.
 * Every setting except pollingTime is a string kept as given, pause duration and date included,
 * and nothing here parses them. Only the cell list, the raw JSON and the load flag can be read
 * back; the settings have setters only.
 */
package com.mirabex.tunekast3.models;

import com.mirabex.tunekast3.utils.JsonStorable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The slider cells of the player, and how often they are polled.
 */
public class SliderMaster implements Serializable, JsonStorable {

	private static final long serialVersionUID = 6195590982762776838L;

	private String city;
	private String contOnInteract;
	private String dateTime;
	private String itemsMD5;
	private String pauseDuration;
	private String pauseOnInteract;
	/**
	 * An int, 0 until setPollingTime runs.
	 */
	private int pollingTime;
	private String pollingUrl;
	private String secondContent;
	private String sliderId;
	private String sliderType;
	private String state;
	private String viewType;
	/**
	 * Starts empty and is never null. getSliderMenuItems returns this same list, so items added
	 * through it and through addSliderMenuItem share one order.
	 */
	private List<SliderMasterItem> sliderMenuItems = new ArrayList<>();
	private String jsonData;
	/**
	 * false for a new instance until setLoadComplete(true) is called.
	 */
	private boolean isLoadComplete;

	public void setCity(String city) {
		this.city = city;
	}

	public void setContOnInteract(String contOnInteract) {
		this.contOnInteract = contOnInteract;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public void setItemsMD5(String itemsMD5) {
		this.itemsMD5 = itemsMD5;
	}

	public void setPauseDuration(String pauseDuration) {
		this.pauseDuration = pauseDuration;
	}

	public void setPauseOnInteract(String pauseOnInteract) {
		this.pauseOnInteract = pauseOnInteract;
	}

	public void setPollingTime(int pollingTime) {
		this.pollingTime = pollingTime;
	}

	public void setPollingUrl(String pollingUrl) {
		this.pollingUrl = pollingUrl;
	}

	public void setSecondContent(String secondContent) {
		this.secondContent = secondContent;
	}

	public void setSliderId(String sliderId) {
		this.sliderId = sliderId;
	}

	public void setSliderType(String sliderType) {
		this.sliderType = sliderType;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setViewType(String viewType) {
		this.viewType = viewType;
	}

	public List<SliderMasterItem> getSliderMenuItems() {
		return sliderMenuItems;
	}

	@Override
	public String getJsonData() {
		return jsonData;
	}

	@Override
	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}

	@Override
	public boolean getLoadComplete() {
		return isLoadComplete;
	}

	@Override
	public void setLoadComplete(boolean loadComplete) {
		this.isLoadComplete = loadComplete;
	}

	public void addSliderMenuItem(SliderMasterItem item) {
		sliderMenuItems.add(item);
	}
}
