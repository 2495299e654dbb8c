package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure;

/**
 * Inputs of DbcAnalyzeOptBinomial. Native layout (344 bytes, natural alignment):
 * <pre>
 * offset 0   double dStockBid
 * offset 8   double dStockAsk
 * offset 16  double dRiskFreeInterest
 * offset 24  double dStrike
 * offset 32  double dVolatility
 * offset 40  int32  iDaysToMaturity
 * offset 44  int32  iSteps
 * offset 48  char   cPutCallIndicator    'c' or 'p'
 * offset 49  char   cOptionStyle         'E' or 'A' (2 bytes padding follow)
 * offset 52  int32  iNumDividends        as given by the caller, not bounded
 * offset 56  DividendData divs[12]       24 bytes each, by value
 * </pre>
 * Missing or null dividends are sent as zero entries.
 */
@Structure.FieldOrder({"dStockBid", "dStockAsk", "dRiskFreeInterest", "dStrike", "dVolatility", "iDaysToMaturity", "iSteps",
        "cPutCallIndicator", "cOptionStyle", "iNumDividends", "divs"})
public class DbcOptBinomialDataStructure extends Structure {
    /** Number of dividend slots in the native structure. */
    public static final int MAX_DIVIDENDS = 12;

    public double dStockBid;
    public double dStockAsk;
    public double dRiskFreeInterest;
    public double dStrike;
    public double dVolatility;
    public int iDaysToMaturity;
    public int iSteps;
    public byte cPutCallIndicator;
    public byte cOptionStyle;
    public int iNumDividends;
    public DividendDataStructure[] divs = new DividendDataStructure[MAX_DIVIDENDS];

    public DbcOptBinomialDataStructure(double stockBid, double stockAsk, double riskFreeInterest, double strike, double volatility,
                                       int daysToMaturity, int steps, byte putCallIndicator, byte optionStyle, int numDividends,
                                       DividendDataStructure[] dividends) {
        super();
        this.dStockBid = stockBid;
        this.dStockAsk = stockAsk;
        this.dRiskFreeInterest = riskFreeInterest;
        this.dStrike = strike;
        this.dVolatility = volatility;
        this.iDaysToMaturity = daysToMaturity;
        this.iSteps = steps;
        this.cPutCallIndicator = putCallIndicator;
        this.cOptionStyle = optionStyle;
        this.iNumDividends = numDividends;
        for (int i = 0; i < MAX_DIVIDENDS; i++) {
            DividendDataStructure slot = new DividendDataStructure();
            if (dividends != null && i < dividends.length && dividends[i] != null) {
                slot.dDividend = dividends[i].dDividend;
                slot.dInterest = dividends[i].dInterest;
                slot.iDaysToMaturity = dividends[i].iDaysToMaturity;
            }
            divs[i] = slot;
        }
    }
}
