package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.RequestOption;

/**
 * DBCX request option interface for data type {@linkplain DataType#HISTORY_FLEX} data query 
 *
 */
public interface DbcFlexRequestOption<T> extends RequestOption<T> {

}
