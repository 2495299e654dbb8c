package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure;

/**
 * One option inside DbcVolatilityDataStructure. Native layout (32 bytes):
 * <pre>
 * offset 0   char   cPutCallIndicator   'c' or 'p' (7 bytes padding follow)
 * offset 8   double dOptionBid
 * offset 16  double dOptionAsk
 * offset 24  double dStrike            0 marks an empty slot
 * </pre>
 */
@Structure.FieldOrder({"cPutCallIndicator", "dOptionBid", "dOptionAsk", "dStrike"})
public class VolOptDataStructure extends Structure {
    public byte cPutCallIndicator;
    public double dOptionBid;
    public double dOptionAsk;
    public double dStrike;

    public void setcPutCallIndicator(byte cPutCallIndicator) {
        this.cPutCallIndicator = cPutCallIndicator;
    }

    public void setdOptionBid(double dOptionBid) {
        this.dOptionBid = dOptionBid;
    }

    public void setdOptionAsk(double dOptionAsk) {
        this.dOptionAsk = dOptionAsk;
    }

    public void setdStrike(double dStrike) {
        this.dStrike = dStrike;
    }
}
