/*
 * Adds a flag and a metadata string, each with a getter and a setter, to what a ModelAdapter
 * already offers.
 */
package com.mirabex.tunekast3.polling;

/**
 * A ModelAdapter that can load by the stream's metadata instead of by time.
 */
public interface MetadataDrivenModelAdapter<T> extends ModelAdapter<T> {

    boolean hasMetadata();

    void setHasMetadata(boolean hasMetadata);

    String getMetadata();

    void setMetadata(String metadata);
}
