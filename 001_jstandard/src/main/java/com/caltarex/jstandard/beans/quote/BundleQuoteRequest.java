/*
 * Quote request that always reports itself as a bundle request, passing the turnaround time
 * unchanged to DefaultQuoteRequest.
 */
package com.caltarex.jstandard.beans.quote;

public class BundleQuoteRequest extends DefaultQuoteRequest implements QuoteRequest {
    private boolean isBundleRequest = true;
    public BundleQuoteRequest(Long turnAroundTime){
        super(turnAroundTime);
    }

    @Override
    public boolean isBundleRequest() {
        return this.isBundleRequest;
    }
}
