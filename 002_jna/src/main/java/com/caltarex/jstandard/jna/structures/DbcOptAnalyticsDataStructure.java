package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure;

/**
 * Inputs of DbcAnalyzeOptBlackScholes and DbcAnalyzeOptVolatilityInt. Native layout (88 bytes,
 * natural alignment):
 * <pre>
 * offset 0   double dStockBid
 * offset 8   double dStockAsk
 * offset 16  double dStockLast
 * offset 24  double dOptionBid
 * offset 32  double dOptionAsk
 * offset 40  double dRiskInterest
 * offset 48  double dCarry
 * offset 56  double dStrike
 * offset 64  double dVolatility
 * offset 72  int32  iDaysToMaturity
 * offset 76  char   cPutCallIndicator   'c' or 'p' (3 bytes padding follow)
 * offset 80  int32  iFlags              0 none, 1 use bid, 2 use ask (4 bytes padding follow)
 * </pre>
 */
@Structure.FieldOrder({"dStockBid", "dStockAsk", "dStockLast", "dOptionBid", "dOptionAsk", "dRiskInterest", "dCarry",
        "dStrike", "dVolatility", "iDaysToMaturity", "cPutCallIndicator", "iFlags"})
public class DbcOptAnalyticsDataStructure extends Structure {
    public double dStockBid;
    public double dStockAsk;
    public double dStockLast;
    public double dOptionBid;
    public double dOptionAsk;
    public double dRiskInterest;
    public double dCarry;
    public double dStrike;
    public double dVolatility;
    public int iDaysToMaturity;
    public byte cPutCallIndicator;
    public int iFlags;

    public DbcOptAnalyticsDataStructure(double stockBid, double stockAsk, double stockLast, double optionBid, double optionAsk,
                                        double riskInterest, double carry, double strike, double volatility, int daysToMaturity,
                                        byte putCallIndicator, int flags) {
        super();
        this.dStockBid = stockBid;
        this.dStockAsk = stockAsk;
        this.dStockLast = stockLast;
        this.dOptionBid = optionBid;
        this.dOptionAsk = optionAsk;
        this.dRiskInterest = riskInterest;
        this.dCarry = carry;
        this.dStrike = strike;
        this.dVolatility = volatility;
        this.iDaysToMaturity = daysToMaturity;
        this.cPutCallIndicator = putCallIndicator;
        this.iFlags = flags;
    }
}
