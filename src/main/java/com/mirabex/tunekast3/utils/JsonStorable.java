/*
 * Lets a model carry the raw JSON it was built from, together with a flag telling whether that
 * load finished.
 */
package com.mirabex.tunekast3.utils;

/**
 * A model that StorageDAO keeps as its JSON text and later rebuilds through the model's parser.
 * Only models whose load completed are stored.
 */
public interface JsonStorable {

	String getJsonData();

	void setJsonData(String jsonData);

	boolean getLoadComplete();

	void setLoadComplete(boolean isLoadComplete);
}
