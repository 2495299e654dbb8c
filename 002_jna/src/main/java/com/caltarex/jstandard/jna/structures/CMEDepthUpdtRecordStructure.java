package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure;

/**
 * One record of the CME depth message (61), after a 12-byte header.
 * Packed, little-endian layout (36 bytes):
 * <pre>
 * offset 0   double    dPrice
 * offset 8   int64     tTime   seconds since 1970-01-01 UTC
 * offset 16  int32     iSize
 * offset 20  int32     iPriceID
 * offset 24  char      cMarketSide
 * offset 25  char      cUpdateFlag
 * offset 26  char[10]  reserved   zero
 * </pre>
 * cMarketSide is 'B' (bid) or 'A' (ask); cUpdateFlag is an OPERATION character code.
 * The native side must pack it too: a naturally aligned C struct would take 40 bytes.
 */
@Structure.FieldOrder({"dPrice", "tTime", "iSize", "iPriceID", "cMarketSide", "cUpdateFlag", "reserved"})
public class CMEDepthUpdtRecordStructure extends AbstractDepthStructure {

    public double dPrice;
    public long tTime;
    public int iSize;
    public int iPriceID;
    public byte cMarketSide;
    public byte cUpdateFlag;
    public byte[] reserved = new byte[10];

    public CMEDepthUpdtRecordStructure(byte[] data) {
        fill(data);
    }
}
