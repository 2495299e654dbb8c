/*
 * Holds one history bar as plain fields plus an enum-keyed map of response metadata. Each setter
 * stores its argument as given and each getter returns it; getPartialLastTick is the one accessor
 * derived from the map, unwrapping its LASTTIC entry. Metadata goes in through
 * addReponseMetaDataResponse and comes out through getMetaDataResponse, while toString lists only
 * the keys present. equals and hashCode cover the same fourteen fields, so bars that are equal
 * always hash alike.
 */
package com.caltarex.jstandard.beans.history;

import com.caltarex.jstandard.beans.ResponseOption;
import com.caltarex.jstandard.beans.tick.PartialHistoricalTickRecordCID;

import java.util.Date;
import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * A history bar with plain fields and the response metadata attached to it. equals and hashCode
 * read the fields directly (never the metadata, which may refer back to the bar), so subclasses
 * whose accessors throw can still use them.
 */
public class DefaultHistoricalBar implements HistoricalBar {

    private String symbol;
    private Date date;
    /**
     * Prices and quantities are Double wrappers, so null marks a value that was never set,
     * distinct from a real 0.0.
     */
    private Double open;
    private Double high;
    private Double low;
    private Double close;
    private Double openInterest;
    private Double volume;
    /**
     * barLength is a primitive int: an unset bar reports 0, and equals compares it with == rather
     * than Objects.equals.
     */
    private int barLength;
    private Date settlementDate;
    private Double settlementPrice;
    private Date tradeDate;
    private Double adjustments;
    private Long flags;
    /**
     * EnumMap holds at most one value per option and throws NullPointerException on a null key;
     * being final, the map itself is never replaced, only its entries.
     */
    private final Map<RESPONSE_METADATA_OPTION, ResponseOption<?>> metaData =
            new EnumMap<RESPONSE_METADATA_OPTION, ResponseOption<?>>(RESPONSE_METADATA_OPTION.class);

    @Override
    public String getSymbol() {
        return symbol;
    }

    @Override
    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public Date getDate() {
        return date;
    }

    @Override
    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public Double getOpen() {
        return open;
    }

    @Override
    public void setOpen(Double open) {
        this.open = open;
    }

    @Override
    public Double getHigh() {
        return high;
    }

    @Override
    public void setHigh(Double high) {
        this.high = high;
    }

    @Override
    public Double getLow() {
        return low;
    }

    @Override
    public void setLow(Double low) {
        this.low = low;
    }

    @Override
    public Double getClose() {
        return close;
    }

    @Override
    public void setClose(Double close) {
        this.close = close;
    }

    @Override
    public Double getOpenInterest() {
        return openInterest;
    }

    @Override
    public void setOpenInterest(Double openInterest) {
        this.openInterest = openInterest;
    }

    @Override
    public Double getVolume() {
        return volume;
    }

    @Override
    public void setVolume(Double volume) {
        this.volume = volume;
    }

    @Override
    public int getBarLength() {
        return barLength;
    }

    @Override
    public void setBarLength(int barLength) {
        this.barLength = barLength;
    }

    /**
     * The value of the LASTTIC metadata, or null when the bar has none.
     */
    @Override
    public PartialHistoricalTickRecordCID<?> getPartialLastTick() {
        ResponseOption<?> lastTick = metaData.get(RESPONSE_METADATA_OPTION.LASTTIC);
        // A missing entry and an entry whose value is null both give null; if the LASTTIC value is
        // of another type, the cast throws ClassCastException.
        return lastTick == null ? null : (PartialHistoricalTickRecordCID<?>) lastTick.getValue();
    }

    @Override
    public Date getSettlementDate() {
        return settlementDate;
    }

    @Override
    public void setSettlementDate(Date settlementDate) {
        this.settlementDate = settlementDate;
    }

    @Override
    public Double getSettlementPrice() {
        return settlementPrice;
    }

    @Override
    public void setSettlementPrice(Double settlementPrice) {
        this.settlementPrice = settlementPrice;
    }

    @Override
    public Date getTradeDate() {
        return tradeDate;
    }

    @Override
    public void setTradeDate(Date tradeDate) {
        this.tradeDate = tradeDate;
    }

    @Override
    public Double getAdjustments() {
        return adjustments;
    }

    @Override
    public void setAdjustments(Double adjustments) {
        this.adjustments = adjustments;
    }

    @Override
    public ResponseOption<?> getMetaDataResponse(RESPONSE_METADATA_OPTION responseOptions) {
        // Returns the wrapper itself, not its value, and null for any option never added.
        return metaData.get(responseOptions);
    }

    /**
     * Attaches a metadata value to the bar, replacing any earlier value for the same option.
     */
    public void addReponseMetaDataResponse(RESPONSE_METADATA_OPTION responseOption, ResponseOption<?> value) {
        // A null value is stored as an entry, yet reads back as null just like an absent option.
        metaData.put(responseOption, value);
    }

    @Override
    public void setFlags(Long flags) {
        this.flags = flags;
    }

    @Override
    public Long getFlags() {
        return flags;
    }

    @Override
    public String toString() {
        // MULTI_LINE_STYLE prints the class name and identity hash, then each appended field on
        // its own line.
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
        tsb.append("symbol", symbol);
        tsb.append("date", date);
        tsb.append("open", open);
        tsb.append("high", high);
        tsb.append("low", low);
        tsb.append("close", close);
        tsb.append("volume", volume);
        tsb.append("openInterest", openInterest);
        tsb.append("settlementDate", settlementDate);
        tsb.append("settlementPrice", settlementPrice);
        tsb.append("tradeDate", tradeDate);
        tsb.append("adjustments", adjustments);
        tsb.append("flags", flags);
        // Only the option names are printed, so the output does not depend on the metadata values'
        // own toString.
        tsb.append("metaData", metaData.keySet());
        return tsb.toString();
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes barLength and combines the fields in a fixed order, with null fields
        // counting as 0; it has to list exactly the fields equals compares.
        return Objects.hash(symbol, date, open, high, low, close, openInterest, volume, barLength,
                settlementDate, settlementPrice, tradeDate, adjustments, flags);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // plain DefaultHistoricalBar with the same fields, which keeps equals symmetric.
        if (obj == null || getClass() != obj.getClass())
            return false;
        DefaultHistoricalBar other = (DefaultHistoricalBar) obj;
        // Objects.equals treats two nulls as equal, so bars missing the same fields still match;
        // Date fields compare by their millisecond value.
        return barLength == other.barLength && Objects.equals(symbol, other.symbol)
                && Objects.equals(date, other.date) && Objects.equals(open, other.open)
                && Objects.equals(high, other.high) && Objects.equals(low, other.low)
                && Objects.equals(close, other.close) && Objects.equals(openInterest, other.openInterest)
                && Objects.equals(volume, other.volume) && Objects.equals(settlementDate, other.settlementDate)
                && Objects.equals(settlementPrice, other.settlementPrice)
                && Objects.equals(tradeDate, other.tradeDate) && Objects.equals(adjustments, other.adjustments)
                && Objects.equals(flags, other.flags);
    }
}
