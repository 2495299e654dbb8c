/*
 * Describes one bar of historical data as a set of getters and setters. It covers symbol, date,
 * open, high, low, close, open interest, volume, bar length, settlement and trade data,
 * adjustments and flags. One nested enum pairs each response metadata option with the class of
 * value it yields. The other names aggregation fields, each with a request value and its own bit
 * mask, under one shared request key.
 */
package com.caltarex.jstandard.beans.history;

import com.caltarex.jstandard.beans.ResponseOption;
import com.caltarex.jstandard.beans.tick.PartialHistoricalTickRecordCID;
import com.caltarex.jstandard.beans.tick.PriceVolumeAdjustmentRecord;

import java.util.Date;

/**
 * A single bar of historical data
 */
public interface HistoricalBar {

    /**
     * getMetaDataResponse takes one of these constants, and the class each one carries is the
     * expected type of that option's value. For example, LASTTIC carries
     * PartialHistoricalTickRecordCID, matching getPartialLastTick.
     */
    enum RESPONSE_METADATA_OPTION {
        LASTTIC(PartialHistoricalTickRecordCID.class),
        BASE_PRICE(Double.class),
        PRICE_ADJUST(PriceVolumeAdjustmentRecord.class),
        BACK_ADJUST(Long.class);

        private final Class className;

        RESPONSE_METADATA_OPTION(Class className) {
            this.className = className;
        }

        public Class getClassName() {
            return className;
        }
    }

    /**
     * Each mask is a different power of two, so masks can be combined with OR and tested
     * separately: SEVEN_DAY_YIELD | SIMPLE_YIELD gives 2147483648 + 33554432 = 2181038080.
     */
    enum AGGREGATIONS {
        /**
         * 2^31 = 2147483648 is one more than Integer.MAX_VALUE, so the masks are held as long; the
         * double from Math.pow converts to long exactly.
         */
        SEVEN_DAY_YIELD("7DAYYIELD", (long) Math.pow(2, 31)),
        THIRTY_DAY_YIELD("30DAYYIELD", (long) Math.pow(2, 24)),
        SIMPLE_YIELD("SIMPLEYIELD", (long) Math.pow(2, 25));

        /**
         * Static and shared by all constants; getKey returns it, to be paired with each constant's
         * own value.
         */
        private static final String key = "REQUESTAGGREGATIONFIELD";
        private final String value;
        private final long bitMask;

        AGGREGATIONS(String value, long bitMask) {
            this.value = value;
            this.bitMask = bitMask;
        }

        public String getValue() {
            return this.value;
        }

        public long getBitMask() {
            return this.bitMask;
        }

        public static String getKey() {
            return key;
        }
    }

	String getSymbol();
	void setSymbol(String symbol);

	java.util.Date getDate();
	void setDate(java.util.Date date);

	Double getOpen();
	void setOpen(Double open);
	
	Double getHigh();
	void setHigh(Double high);
	
	Double getLow();
	void setLow(Double low);
	
	Double getClose();
	void setClose(Double close);
	
	Double getOpenInterest();
	void setOpenInterest(Double openInterest);
	
	Double getVolume();
	void setVolume(Double volume);
	
	int getBarLength();
	void setBarLength(int barLength);

	/**
	* <p>
	* For meta-data option 'LASTTIC', the value is an instance of
	* PartialHistoricalTickRecordCID
	* </p>
	* @return PartialHistoricalTickRecordCID
	*/

	PartialHistoricalTickRecordCID<?> getPartialLastTick();
	Date getSettlementDate();
	void setSettlementDate(Date settlementDate);

	Double getSettlementPrice();
	void setSettlementPrice(Double settlementPrice);

	Date getTradeDate();
	void setTradeDate(Date tradeDate);

	Double getAdjustments();
	void setAdjustments(Double adjustments);

	/**
	 * The meta values of the response for the given option
	 * @param responseOptions RESPONSE_METADATA_OPTION
	 * @return ResponseOption<?>
	 */

	public ResponseOption<?> getMetaDataResponse(RESPONSE_METADATA_OPTION responseOptions);

	public void setFlags(Long flags);

    Long getFlags();

}
