package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure;

/**
 * One record of the generic aggregate depth message (93), after an 8-byte header.
 * Packed, little-endian layout (40 bytes):
 * <pre>
 * offset 0   double    dPrice
 * offset 8   int64     tTime   seconds since 1970-01-01 UTC
 * offset 16  int32     iSize
 * offset 20  char      cMarketSide
 * offset 21  char      cUpdateFlag
 * offset 22  char[18]  reserved   zero
 * </pre>
 * cMarketSide is 'B' (bid) or 'A' (ask); cUpdateFlag is an OPERATION character code.
 * The manager hands over one 40-byte slice per record.
 */
@Structure.FieldOrder({"dPrice", "tTime", "iSize", "cMarketSide", "cUpdateFlag", "reserved"})
public class GenericAggDepthRecordStructure extends AbstractDepthStructure {

    public double dPrice;
    public long tTime;
    public int iSize;
    public byte cMarketSide;
    public byte cUpdateFlag;
    public byte[] reserved = new byte[18];

    public GenericAggDepthRecordStructure(byte[] data) {
        fill(data);
    }
}
