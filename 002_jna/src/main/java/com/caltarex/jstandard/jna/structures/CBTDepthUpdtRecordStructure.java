package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure;

/**
 * One record of the CBT depth message (59), after an 8-byte header.
 * Packed, little-endian layout (32 bytes):
 * <pre>
 * offset 0   double    dPrice
 * offset 8   int64     tTime   seconds since 1970-01-01 UTC
 * offset 16  int32     iSize
 * offset 20  int32     iPriceID
 * offset 24  char      cMarketSide
 * offset 25  char      cUpdateFlag
 * offset 26  char[6]   reserved   zero
 * </pre>
 * cMarketSide is 'B' (bid) or 'A' (ask); cUpdateFlag is an OPERATION character code.
 */
@Structure.FieldOrder({"dPrice", "tTime", "iSize", "iPriceID", "cMarketSide", "cUpdateFlag", "reserved"})
public class CBTDepthUpdtRecordStructure extends AbstractDepthStructure {

    public double dPrice;
    public long tTime;
    public int iSize;
    public int iPriceID;
    public byte cMarketSide;
    public byte cUpdateFlag;
    public byte[] reserved = new byte[6];

    public CBTDepthUpdtRecordStructure(byte[] data) {
        fill(data);
    }
}
