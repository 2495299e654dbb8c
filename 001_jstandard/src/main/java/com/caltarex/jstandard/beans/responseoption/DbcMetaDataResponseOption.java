package com.caltarex.jstandard.beans.responseoption;

import com.caltarex.jstandard.beans.ResponseOption;

/**
 * This is base marker interface for Meta data for ResponseOption.
 */
public interface DbcMetaDataResponseOption<T> extends ResponseOption<T> {

}
