package com.caltarex.jstandard.beans.marketdepth;

import java.util.Date;

/**
 * One net order imbalance update: reference and indicative clearing prices, paired and
 * imbalance share counts, the imbalance side and two indicators. The lookups of the three code
 * enums return null for unknown codes.
 */
public interface NetOrderImbalanceRecord {

    /**
     * Side of the imbalance, by integer code.
     */
    enum eIMABALNCE_SIDE {
        BUY(0),
        SELL(1),
        NONE(2);

        private final int code;

        eIMABALNCE_SIDE(int code) {
            this.code = code;
        }

        public static eIMABALNCE_SIDE getSide(int code) {
            for (eIMABALNCE_SIDE side : values()) {
                if (side.code == code) {
                    return side;
                }
            }
            return null;
        }
    }

    /**
     * Which indicative clearing price is not available, by character code.
     */
    enum NO_IND_CLEAR_PRICE {
        NONE('0'),
        NEAR('1'),
        FAR('2'),
        BOTH('3');

        private final char code;

        NO_IND_CLEAR_PRICE(char code) {
            this.code = code;
        }

        public static NO_IND_CLEAR_PRICE getNoIndClearPrice(char code) {
            for (NO_IND_CLEAR_PRICE value : values()) {
                if (value.code == code) {
                    return value;
                }
            }
            return null;
        }
    }

    /**
     * Band of the variation between the indicative and the reference price, by character code.
     */
    enum PRICE_VAR_INDICATOR {
        NONE('0'),
        LOW('1'),
        MEDIUM('2'),
        HIGH('3');

        private final char code;

        PRICE_VAR_INDICATOR(char code) {
            this.code = code;
        }

        public static PRICE_VAR_INDICATOR getPriceVarIndicator(char code) {
            for (PRICE_VAR_INDICATOR value : values()) {
                if (value.code == code) {
                    return value;
                }
            }
            return null;
        }
    }

    double getCurrRefPrice();

    void setCurrRefPrice(double currRefPrice);

    double getFarIndClearPrice();

    void setFarIndClearPrice(double farIndClearPrice);

    double getNearIndClearPrice();

    void setNearIndClearPrice(double nearIndClearPrice);

    double getReservedPrice();

    void setReservedPrice(double reservedPrice);

    double getShortSaleRestrictFillPrice();

    void setShortSaleRestrictFillPrice(double shortSaleRestrictFillPrice);

    long getNumSharesImb();

    void setNumSharesImb(long numSharesImb);

    long getNumSharesPaired();

    void setNumSharesPaired(long numSharesPaired);

    eIMABALNCE_SIDE getImbalanceSide();

    void setImbalanceSide(eIMABALNCE_SIDE imbalanceSide);

    NO_IND_CLEAR_PRICE getNoIndClearPrice();

    void setNoIndClearPrice(NO_IND_CLEAR_PRICE noIndClearPrice);

    PRICE_VAR_INDICATOR getPriceVarIndicator();

    void setPriceVarIndicator(PRICE_VAR_INDICATOR priceVarIndicator);

    Date getTime();

    void setTime(Date time);

    String getSymbol();

    void setSymbol(String symbol);
}
