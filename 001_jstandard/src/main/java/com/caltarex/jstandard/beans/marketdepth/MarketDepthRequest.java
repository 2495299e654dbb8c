package com.caltarex.jstandard.beans.marketdepth;

import com.caltarex.jstandard.beans.TurnAroundAware;

/**
 * A depth request subscribed by turnaround: the kind of book wanted, the source, a filter and
 * whether the server defaults apply. Updates come back with the turnaround; the manager fills in
 * the symbol when it subscribes.
 */
public class MarketDepthRequest implements TurnAroundAware {

    /**
     * Kind of depth book. DEFAULT marks updates of the type-based subscriptions; the code is the
     * value sent as the request type.
     */
    public enum eDEPTH_TYPE {
        DEFAULT(0),
        ORDER_BOOK(1),
        BOOK_BY_PRICE(2),
        BOOK_BY_MARKET_PARTICIPANT(3),
        BOOK_BY_MARKET_PARTICIPANT_EXTENDED(4),
        BOOK_BY_LEVEL(5);

        private final int code;

        eDEPTH_TYPE(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private Long turnAround;
    private String symbol;
    private int source;
    private eDEPTH_TYPE depthType = eDEPTH_TYPE.DEFAULT;
    private int filter;
    private boolean useDefault;

    public MarketDepthRequest(Long turnAround) {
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

    public eDEPTH_TYPE getDepthType() {
        return depthType;
    }

    public void setDepthType(eDEPTH_TYPE depthType) {
        this.depthType = depthType;
    }

    /**
     * The code of the requested depth type, as sent to the server.
     */
    public int getType() {
        return depthType.getCode();
    }

    public int getFilter() {
        return filter;
    }

    public void setFilter(int filter) {
        this.filter = filter;
    }

    public boolean isUseDefault() {
        return useDefault;
    }

    public void setUseDefault(boolean useDefault) {
        this.useDefault = useDefault;
    }

    @Override
    public String toString() {
        return "MarketDepthRequest[turnAround=" + turnAround + ", symbol=" + symbol + ", source=" + source
                + ", depthType=" + depthType + ", filter=" + filter + ", useDefault=" + useDefault + "]";
    }
}
