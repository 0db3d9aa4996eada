/*
 * Stores one slider cell, all as strings. It has three images (action, bar and cell image), each
 * with a URL, width, height and checksum text. It also has the action type and URL, the cell type
 * and checksum, and four text lines, each with its own alpha and color. No value is parsed, so
 * sizes, alpha and color stay text. Every field is null until its setter runs.
 */
package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * One slider cell: its image, up to four lines of text and the action it opens.
 */
public class SliderMasterItem implements Serializable {

	private static final long serialVersionUID = 3378852090091725315L;

	private String cellAtnImg;
	/**
	 * The field and its setter are spelled cellAtnImgHeigh, unlike the Height spelling used for
	 * the other two images. Callers must use setCellAtnImgHeigh exactly.
	 */
	private String cellAtnImgHeigh;
	private String cellAtnImgMd5;
	private String cellAtnImgWidth;
	private String cellAtnType;
	private String cellAtnUrl;
	private String cellBarImg;
	private String cellBarImgHeight;
	private String cellBarImgMd5;
	private String cellBarImgWidth;
	/**
	 * The main cell image has the same four parts as the action and bar images: URL, height,
	 * checksum and width, each set on its own.
	 */
	private String cellImg;
	private String cellImgHeight;
	private String cellImgMd5;
	private String cellImgWidth;
	/**
	 * A cell-level checksum string, separate from the per-image ones; kept as given.
	 */
	private String cellMd5;
	private String cellType;
	/**
	 * Each of the four lines is a triple of text, alpha and color, all strings. Alpha and color
	 * are set apart from the text, so one may be present without the others.
	 */
	private String line1;
	private String line1Alpha;
	private String line1Color;
	private String line2;
	private String line2Alpha;
	private String line2Color;
	private String line3;
	private String line3Alpha;
	private String line3Color;
	private String line4;
	private String line4Alpha;
	private String line4Color;
	/**
	 * The id is a string like every other field here.
	 */
	private String sliderCellId;

	public void setCellAtnImg(String cellAtnImg) {
		this.cellAtnImg = cellAtnImg;
	}

	public void setCellAtnImgHeigh(String cellAtnImgHeigh) {
		this.cellAtnImgHeigh = cellAtnImgHeigh;
	}

	public void setCellAtnImgMd5(String cellAtnImgMd5) {
		this.cellAtnImgMd5 = cellAtnImgMd5;
	}

	public void setCellAtnImgWidth(String cellAtnImgWidth) {
		this.cellAtnImgWidth = cellAtnImgWidth;
	}

	public void setCellAtnType(String cellAtnType) {
		this.cellAtnType = cellAtnType;
	}

	public void setCellAtnUrl(String cellAtnUrl) {
		this.cellAtnUrl = cellAtnUrl;
	}

	public void setCellBarImg(String cellBarImg) {
		this.cellBarImg = cellBarImg;
	}

	public void setCellBarImgHeight(String cellBarImgHeight) {
		this.cellBarImgHeight = cellBarImgHeight;
	}

	public void setCellBarImgMd5(String cellBarImgMd5) {
		this.cellBarImgMd5 = cellBarImgMd5;
	}

	public void setCellBarImgWidth(String cellBarImgWidth) {
		this.cellBarImgWidth = cellBarImgWidth;
	}

	public void setCellImg(String cellImg) {
		this.cellImg = cellImg;
	}

	public void setCellImgHeight(String cellImgHeight) {
		this.cellImgHeight = cellImgHeight;
	}

	public void setCellImgMd5(String cellImgMd5) {
		this.cellImgMd5 = cellImgMd5;
	}

	public void setCellImgWidth(String cellImgWidth) {
		this.cellImgWidth = cellImgWidth;
	}

	public void setCellMd5(String cellMd5) {
		this.cellMd5 = cellMd5;
	}

	public void setCellType(String cellType) {
		this.cellType = cellType;
	}

	public void setLine1(String line1) {
		this.line1 = line1;
	}

	public void setLine1Alpha(String line1Alpha) {
		this.line1Alpha = line1Alpha;
	}

	public void setLine1Color(String line1Color) {
		this.line1Color = line1Color;
	}

	public void setLine2(String line2) {
		this.line2 = line2;
	}

	public void setLine2Alpha(String line2Alpha) {
		this.line2Alpha = line2Alpha;
	}

	public void setLine2Color(String line2Color) {
		this.line2Color = line2Color;
	}

	public void setLine3(String line3) {
		this.line3 = line3;
	}

	public void setLine3Alpha(String line3Alpha) {
		this.line3Alpha = line3Alpha;
	}

	public void setLine3Color(String line3Color) {
		this.line3Color = line3Color;
	}

	public void setLine4(String line4) {
		this.line4 = line4;
	}

	public void setLine4Alpha(String line4Alpha) {
		this.line4Alpha = line4Alpha;
	}

	public void setLine4Color(String line4Color) {
		this.line4Color = line4Color;
	}

	public void setSliderCellId(String sliderCellId) {
		this.sliderCellId = sliderCellId;
	}
}
