package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.RequestOption;

/**
 * Bar based DBCX request option interface to ensure only valid subset of request options are accepted for bar based DBCX 
 * data requests.
 * 
 */
public interface DbcBarRequestOption<T> extends RequestOption<T> {

}
