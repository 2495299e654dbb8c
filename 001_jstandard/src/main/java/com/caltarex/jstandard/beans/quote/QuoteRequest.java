/*
 * Contract for a quote request: it carries a turnaround time, a chain type from CHAIN_TYPE, a
 * bundle flag and a list of filters, and addFilter returns a QuoteRequest so additions can be
 * chained.
 */
package com.caltarex.jstandard.beans.quote;

import com.caltarex.jstandard.beans.TurnAroundAware;

import java.util.List;

public interface QuoteRequest extends TurnAroundAware {
    void setChainType(CHAIN_TYPE chainType);
    CHAIN_TYPE getChainType();
    boolean isBundleRequest();
    List<QuoteRequestFilter<?>> getFilters();
    QuoteRequest addFilter(QuoteRequestFilter<?> filter);
    enum CHAIN_TYPE{
        STOCK_OPTIONS,
        FUTURE_OPTIONS,
        FUTURE_CHAIN,
        REGIONAL_MONTAGE
    }
}
