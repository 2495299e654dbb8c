package com.caltarex.jstandard.beans.marketdepth;

import java.util.Date;

/**
 * One market depth entry: a bid and/or an ask with the operation to apply to the book, the
 * market maker (or the feed's level, price or broker id), time, symbol and order id.
 */
public interface MarketDepth {

    /**
     * The depth feeds that can be subscribed by type.
     */
    enum TYPE {
        LEVEL_II,
        TOTAL_VIEW,
        NYSE_OPEN_BOOK,
        LSE_DEPTH,
        EURONEXT_DEPTH,
        CBT_DEPTH,
        CME_DEPTH,
        ECN_DEPTH,
        TSX_ORDER_BOOK,
        SFE_DEPTH,
        OTC_DEPTH,
        ASX_ORDER_BOOK
    }

    /**
     * What an entry does to the book. Each operation has a character code ('A', 'C', 'D'), used
     * by the update flag of most type-based feeds, and an integer code (0, 1, 2), used by the
     * Level II update flag and by the action of the request-based feeds. Unknown codes map to
     * null.
     */
    enum OPERATION {
        ADD('A', 0),
        CHANGE('C', 1),
        DELETE('D', 2);

        private final char charCode;
        private final int code;

        OPERATION(char charCode, int code) {
            this.charCode = charCode;
            this.code = code;
        }

        /** The operation whose character code equals the given flag, or null. */
        public static OPERATION getCharOperation(int flag) {
            for (OPERATION operation : values()) {
                if (operation.charCode == flag) {
                    return operation;
                }
            }
            return null;
        }

        /** The operation whose integer code equals the given flag, or null. */
        public static OPERATION getIntegerOperation(int flag) {
            for (OPERATION operation : values()) {
                if (operation.code == flag) {
                    return operation;
                }
            }
            return null;
        }

        /** The operation of a request-based feed action; actions use the integer codes. */
        public static OPERATION getOperation(int action) {
            return getIntegerOperation(action);
        }
    }

    /** Bid side: price and size. */
    interface Bid {
        double getValue();

        void setValue(double value);

        int getSize();

        void setSize(int size);
    }

    /** Ask side: price and size. */
    interface Ask {
        double getValue();

        void setValue(double value);

        int getSize();

        void setSize(int size);
    }

    Bid getBid();

    void setBid(Bid bid);

    Ask getAsk();

    void setAsk(Ask ask);

    OPERATION getOperation();

    void setOperation(OPERATION operation);

    String getMarketMaker();

    void setMarketMaker(String marketMaker);

    Date getTime();

    void setTime(Date time);

    String getSymbol();

    void setSymbol(String symbol);

    String getOrderId();

    void setOrderId(String orderId);
}
