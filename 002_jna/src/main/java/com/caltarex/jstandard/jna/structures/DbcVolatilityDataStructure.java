package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure;

/**
 * Inputs of DbcAnalyzeOptVolatility. Native layout (224 bytes, natural alignment):
 * <pre>
 * offset 0   double dStockBid
 * offset 8   double dStockAsk
 * offset 16  double dRiskInterest
 * offset 24  int32  iDaysToMaturity   (4 bytes padding follow)
 * offset 32  VolOptData opts[6]       32 bytes each, by value
 * </pre>
 * No count is sent: missing or null options are sent as zero entries (strike 0).
 */
@Structure.FieldOrder({"dStockBid", "dStockAsk", "dRiskInterest", "iDaysToMaturity", "opts"})
public class DbcVolatilityDataStructure extends Structure {
    /** Number of option slots in the native structure. */
    public static final int MAX_OPTIONS = 6;

    public double dStockBid;
    public double dStockAsk;
    public double dRiskInterest;
    public int iDaysToMaturity;
    public VolOptDataStructure[] opts = new VolOptDataStructure[MAX_OPTIONS];

    public DbcVolatilityDataStructure(double stockBid, double stockAsk, double riskInterest, int daysToMaturity,
                                      VolOptDataStructure[] options) {
        super();
        this.dStockBid = stockBid;
        this.dStockAsk = stockAsk;
        this.dRiskInterest = riskInterest;
        this.iDaysToMaturity = daysToMaturity;
        for (int i = 0; i < MAX_OPTIONS; i++) {
            VolOptDataStructure slot = new VolOptDataStructure();
            if (options != null && i < options.length && options[i] != null) {
                slot.cPutCallIndicator = options[i].cPutCallIndicator;
                slot.dOptionBid = options[i].dOptionBid;
                slot.dOptionAsk = options[i].dOptionAsk;
                slot.dStrike = options[i].dStrike;
            }
            opts[i] = slot;
        }
    }
}
