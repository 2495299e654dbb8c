package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.RequestOption;

/**
 * Intraday bar based DBCX request option interface to ensure only valid subset of request options are accepted
 * for intraday bar based DBCX data requests.
 * 
 */
public interface DbcIntradayRequestOption<T> extends RequestOption<T> {

}
