/*
 * Carries the four inputs of one option as final fields, set once in the constructor and read back
 * through getters. Nothing is computed or checked, so a bid above its ask or a null put/call
 * indicator passes through unchanged.
 */
package com.caltarex.jstandard.utils;

/**
 * One option of a series for {@link GreeksUtil#calculateRollingAverageVolatility}: put or call,
 * its bid, ask and strike.
 */
public class VolatilityOptionData {

    private final GreeksUtil.PUT_CALL_INDICATOR putCallIndicator;
    private final double optionBid;
    private final double optionAsk;
    private final double strike;

    public VolatilityOptionData(GreeksUtil.PUT_CALL_INDICATOR putCallIndicator, double optionBid, double optionAsk, double strike) {
        this.putCallIndicator = putCallIndicator;
        this.optionBid = optionBid;
        this.optionAsk = optionAsk;
        this.strike = strike;
    }

    public GreeksUtil.PUT_CALL_INDICATOR getPutCallIndicator() {
        return putCallIndicator;
    }

    public double getOptionBid() {
        return optionBid;
    }

    public double getOptionAsk() {
        return optionAsk;
    }

    public double getStrike() {
        return strike;
    }
}
