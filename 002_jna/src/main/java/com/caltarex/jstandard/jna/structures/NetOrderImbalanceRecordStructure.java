package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure;

/**
 * One record of the net order imbalance message (206), after the 56-byte depth header.
 * Packed, little-endian layout (80 bytes):
 * <pre>
 * offset 0   double    currRefPrice
 * offset 8   double    farIndClearPrice
 * offset 16  double    nearIndClearPrice
 * offset 24  double    reservedPrice
 * offset 32  double    shortSaleRestrictFillPrice
 * offset 40  int64     time   seconds since 1970-01-01 UTC
 * offset 48  int64     numSharesImb
 * offset 56  int64     numSharesPaired
 * offset 64  char      imbalanceSide   eIMABALNCE_SIDE code
 * offset 65  char      noIndClearPrice   NO_IND_CLEAR_PRICE character code
 * offset 66  char      priceVarIndicator   PRICE_VAR_INDICATOR character code
 * offset 67  char[13]  reserved   zero
 * </pre>
 */
@Structure.FieldOrder({"currRefPrice", "farIndClearPrice", "nearIndClearPrice", "reservedPrice", "shortSaleRestrictFillPrice", "time", "numSharesImb", "numSharesPaired", "imbalanceSide", "noIndClearPrice", "priceVarIndicator", "reserved"})
public class NetOrderImbalanceRecordStructure extends AbstractDepthStructure {

    public double currRefPrice;
    public double farIndClearPrice;
    public double nearIndClearPrice;
    public double reservedPrice;
    public double shortSaleRestrictFillPrice;
    public long time;
    public long numSharesImb;
    public long numSharesPaired;
    public byte imbalanceSide;
    public byte noIndClearPrice;
    public byte priceVarIndicator;
    public byte[] reserved = new byte[13];

    public NetOrderImbalanceRecordStructure(byte[] data) {
        fill(data);
    }
}
