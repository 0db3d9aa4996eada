/*
 * Lets a controller flag a model for reloading without knowing its type.
 */
package com.mirabex.tunekast3.polling;

/**
 * A model that MetaDataDrivenPollingController can mark to be loaded again.
 */
public interface MetadataDrivenModel {
    void setNeedRefresh(boolean needRefresh);
}
