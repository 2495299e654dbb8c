package com.caltarex.jstandard.beans.quote;

import java.util.ArrayList;
import java.util.List;

/**
 * A quote request for one turnaround: a plain snapshot when no chain type is set, otherwise the
 * members of that chain, narrowed by the filters. It is not a bundle request.
 */
public class DefaultQuoteRequest implements QuoteRequest {
    private Long turnAround;
    private CHAIN_TYPE chainType;
    private final List<QuoteRequestFilter<?>> filters = new ArrayList<QuoteRequestFilter<?>>();

    public DefaultQuoteRequest(Long turnAround) {
        this.turnAround = turnAround;
    }

    @Override
    public Long getTurnAround() {
        return turnAround;
    }

    @Override
    public void setTurnAround(Long turnAround) {
        this.turnAround = turnAround;
    }

    @Override
    public void setChainType(CHAIN_TYPE chainType) {
        this.chainType = chainType;
    }

    @Override
    public CHAIN_TYPE getChainType() {
        return chainType;
    }

    @Override
    public boolean isBundleRequest() {
        return false;
    }

    @Override
    public List<QuoteRequestFilter<?>> getFilters() {
        return filters;
    }

    @Override
    public QuoteRequest addFilter(QuoteRequestFilter<?> filter) {
        filters.add(filter);
        return this;
    }
}
