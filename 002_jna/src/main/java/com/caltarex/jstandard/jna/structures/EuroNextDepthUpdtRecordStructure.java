package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure;

/**
 * One record of the Euronext depth message (68), after an 8-byte header.
 * Packed, little-endian layout (56 bytes):
 * <pre>
 * offset 0   double    dPrice
 * offset 8   int64     tTime   seconds since 1970-01-01 UTC
 * offset 16  int32     iSize
 * offset 20  int32     iLevel
 * offset 24  char      cMarketSide
 * offset 25  char      cUpdateFlag
 * offset 26  char[30]  reserved   zero
 * </pre>
 * cMarketSide is 'B' (bid) or 'A' (ask); cUpdateFlag is an OPERATION character code.
 */
@Structure.FieldOrder({"dPrice", "tTime", "iSize", "iLevel", "cMarketSide", "cUpdateFlag", "reserved"})
public class EuroNextDepthUpdtRecordStructure extends AbstractDepthStructure {

    public double dPrice;
    public long tTime;
    public int iSize;
    public int iLevel;
    public byte cMarketSide;
    public byte cUpdateFlag;
    public byte[] reserved = new byte[30];

    public EuroNextDepthUpdtRecordStructure(byte[] data) {
        fill(data);
    }
}
