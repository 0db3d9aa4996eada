/*
 * Holds the sender's first and last name, email and telephone for a recorded message, next to a
 * raw JSON string and a load-complete flag required by JsonStorable. The contact fields and the
 * JSON are set on their own, through separate setters.
 */
package com.mirabex.tunekast3.models;

import com.mirabex.tunekast3.utils.JsonStorable;

import java.io.Serializable;

/**
 * Who sends a recorded audio message to the station.
 */
public class UserInfo implements Serializable, JsonStorable {

	private static final long serialVersionUID = 8384599786104808377L;

	private String firstName;
	private String lastName;
	private String email;
	private String telephone;
	/**
	 * Set independently of the name and contact fields; nothing here rebuilds it when they change,
	 * so the two can differ.
	 */
	private String jsonData;
	/**
	 * False until setLoadComplete(true) is called.
	 */
	private boolean isLoadComplete;

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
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
}
