package com.caltarex.jstandard.utils;

/**
 * One dividend for the binomial model of {@link GreeksUtil}: the cash amount, the interest rate
 * used to discount it (0 = the option's rate) and the days until it is paid.
 */
public class DividendData {

    private final double dividend;
    private final double interest;
    private final int daysToMaturity;

    public DividendData(double dividend, double interest, int daysToMaturity) {
        this.dividend = dividend;
        this.interest = interest;
        this.daysToMaturity = daysToMaturity;
    }

    public double getDividend() {
        return dividend;
    }

    public double getInterest() {
        return interest;
    }

    public int getDaysToMaturity() {
        return daysToMaturity;
    }
}
