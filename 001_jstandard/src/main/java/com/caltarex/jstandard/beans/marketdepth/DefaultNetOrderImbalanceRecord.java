/*
 * Holds one net order imbalance record: five prices, two share counts, three enum indicators, a
 * time and a symbol, each behind a getter and setter pair that stores or returns the value
 * unchanged with no validation.
 */
package com.caltarex.jstandard.beans.marketdepth;

import java.util.Date;

/**
 * Plain net order imbalance record.
 */
public class DefaultNetOrderImbalanceRecord implements NetOrderImbalanceRecord {

    /**
     * Prices are primitive doubles, so a record that never had a price set reports 0.0 and cannot
     * be told apart from a real zero price.
     */
    private double currRefPrice;
    private double farIndClearPrice;
    private double nearIndClearPrice;
    private double reservedPrice;
    private double shortSaleRestrictFillPrice;
    /**
     * Share counts use long, which holds counts beyond the int range; they start at 0.
     */
    private long numSharesImb;
    private long numSharesPaired;
    /**
     * The three indicator fields, the time and the symbol start null, so callers reading them
     * before they are set get null.
     */
    private eIMABALNCE_SIDE imbalanceSide;
    private NO_IND_CLEAR_PRICE noIndClearPrice;
    private PRICE_VAR_INDICATOR priceVarIndicator;
    private Date time;
    private String symbol;

    @Override
    public double getCurrRefPrice() {
        return currRefPrice;
    }

    @Override
    public void setCurrRefPrice(double currRefPrice) {
        this.currRefPrice = currRefPrice;
    }

    @Override
    public double getFarIndClearPrice() {
        return farIndClearPrice;
    }

    @Override
    public void setFarIndClearPrice(double farIndClearPrice) {
        this.farIndClearPrice = farIndClearPrice;
    }

    @Override
    public double getNearIndClearPrice() {
        return nearIndClearPrice;
    }

    @Override
    public void setNearIndClearPrice(double nearIndClearPrice) {
        this.nearIndClearPrice = nearIndClearPrice;
    }

    @Override
    public double getReservedPrice() {
        return reservedPrice;
    }

    @Override
    public void setReservedPrice(double reservedPrice) {
        this.reservedPrice = reservedPrice;
    }

    @Override
    public double getShortSaleRestrictFillPrice() {
        return shortSaleRestrictFillPrice;
    }

    @Override
    public void setShortSaleRestrictFillPrice(double shortSaleRestrictFillPrice) {
        this.shortSaleRestrictFillPrice = shortSaleRestrictFillPrice;
    }

    @Override
    public long getNumSharesImb() {
        return numSharesImb;
    }

    @Override
    public void setNumSharesImb(long numSharesImb) {
        this.numSharesImb = numSharesImb;
    }

    @Override
    public long getNumSharesPaired() {
        return numSharesPaired;
    }

    @Override
    public void setNumSharesPaired(long numSharesPaired) {
        this.numSharesPaired = numSharesPaired;
    }

    @Override
    public eIMABALNCE_SIDE getImbalanceSide() {
        return imbalanceSide;
    }

    @Override
    public void setImbalanceSide(eIMABALNCE_SIDE imbalanceSide) {
        // A null side is accepted and stored as is.
        this.imbalanceSide = imbalanceSide;
    }

    @Override
    public NO_IND_CLEAR_PRICE getNoIndClearPrice() {
        return noIndClearPrice;
    }

    @Override
    public void setNoIndClearPrice(NO_IND_CLEAR_PRICE noIndClearPrice) {
        this.noIndClearPrice = noIndClearPrice;
    }

    @Override
    public PRICE_VAR_INDICATOR getPriceVarIndicator() {
        return priceVarIndicator;
    }

    @Override
    public void setPriceVarIndicator(PRICE_VAR_INDICATOR priceVarIndicator) {
        this.priceVarIndicator = priceVarIndicator;
    }

    @Override
    public Date getTime() {
        return time;
    }

    @Override
    public void setTime(Date time) {
        // The Date is kept by reference, so a caller that changes it after this call also changes
        // the record's time.
        this.time = time;
    }

    @Override
    public String getSymbol() {
        return symbol;
    }

    @Override
    public void setSymbol(String symbol) {
        // The symbol is stored as given, with no trimming or change of case.
        this.symbol = symbol;
    }
}
