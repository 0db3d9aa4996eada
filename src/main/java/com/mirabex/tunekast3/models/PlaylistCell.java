/*
 * Groups up to three PlaylistItem objects as one row. Each slot is independent and null until set,
 * so a row with fewer songs leaves its later slots null and readers must check each one.
 */
package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * One row of the playlist: three songs side by side.
 */
public class PlaylistCell implements Serializable {

	/**
	 * Changing this number breaks reading instances serialized under the old one.
	 */
	private static final long serialVersionUID = 3578871511044881221L;

	private PlaylistItem firstPlaylistItem;
	private PlaylistItem secondPlaylistItem;
	private PlaylistItem thirdPlaylistItem;

	public PlaylistItem getFirstPlaylistItem() {
		return firstPlaylistItem;
	}

	public void setFirstPlaylistItem(PlaylistItem firstPlaylistItem) {
		this.firstPlaylistItem = firstPlaylistItem;
	}

	public PlaylistItem getSecondPlaylistItem() {
		return secondPlaylistItem;
	}

	public void setSecondPlaylistItem(PlaylistItem secondPlaylistItem) {
		this.secondPlaylistItem = secondPlaylistItem;
	}

	public PlaylistItem getThirdPlaylistItem() {
		return thirdPlaylistItem;
	}

	public void setThirdPlaylistItem(PlaylistItem thirdPlaylistItem) {
		this.thirdPlaylistItem = thirdPlaylistItem;
	}
}
