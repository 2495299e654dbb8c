/*
 * Adds no members to RequestOption and only marks options as tick options.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.RequestOption;

public interface DbcTickRequestOption<T> extends RequestOption<T> {
    
}
