/*
 * A filter carrying a typed value that reports which chain types it applies to, along with four
 * comparison operators.
 */
package com.caltarex.jstandard.beans.quote;

public interface QuoteRequestFilter<T> {
    T getValue();
    boolean isApplicableTo(QuoteRequest.CHAIN_TYPE chainType);
    enum OPERATORS{
        GREATER_THAN,LESS_THAN,GREATER_THAN_OR_EQUAL,LESS_THAN_OR_EQUAL
    }
}
