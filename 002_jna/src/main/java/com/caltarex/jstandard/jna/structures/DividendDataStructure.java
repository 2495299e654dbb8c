package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure;

/**
 * One dividend inside DbcOptBinomialDataStructure. Native layout (24 bytes):
 * <pre>
 * offset 0   double dDividend          cash amount
 * offset 8   double dInterest          rate used to discount it, 0 = the option's rate
 * offset 16  int32  iDaysToMaturity    days until it is paid (4 bytes padding follow)
 * </pre>
 */
@Structure.FieldOrder({"dDividend", "dInterest", "iDaysToMaturity"})
public class DividendDataStructure extends Structure {
    public double dDividend;
    public double dInterest;
    public int iDaysToMaturity;

    public void setdDividend(double dDividend) {
        this.dDividend = dDividend;
    }

    public void setdInterest(double dInterest) {
        this.dInterest = dInterest;
    }

    public void setiDaysToMaturity(int iDaysToMaturity) {
        this.iDaysToMaturity = iDaysToMaturity;
    }
}
