package com.caltarex.jstandard.beans.marketdepth;

/**
 * A net order imbalance subscription: the source and whether the server defaults apply. The
 * manager fills in the symbol when it subscribes.
 */
public class NetOrderImbalanceRequest {

    private String symbol;
    private int source;
    private boolean useDefault;

    public NetOrderImbalanceRequest(int source) {
        this.source = source;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public boolean isUseDefault() {
        return useDefault;
    }

    public void setUseDefault(boolean useDefault) {
        this.useDefault = useDefault;
    }

    @Override
    public String toString() {
        return "NetOrderImbalanceRequest[symbol=" + symbol + ", source=" + source + ", useDefault=" + useDefault + "]";
    }
}
