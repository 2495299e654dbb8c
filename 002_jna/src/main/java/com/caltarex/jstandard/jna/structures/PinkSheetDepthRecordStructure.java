package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure;

/**
 * One record of the pink sheet (OTC) depth message (67), after an 8-byte header.
 * Packed, little-endian layout (72 bytes):
 * <pre>
 * offset 0   double    dPrice
 * offset 8   int64     tTime   seconds since 1970-01-01 UTC
 * offset 16  int32     iSize
 * offset 20  char      cMarketSide
 * offset 21  char      cUpdateFlag
 * offset 22  char[16]  cMMID   NUL-terminated, NUL-padded
 * offset 38  char[34]  reserved   zero
 * </pre>
 * cMarketSide is 'B' (bid) or 'A' (ask); cUpdateFlag is an OPERATION character code.
 */
@Structure.FieldOrder({"dPrice", "tTime", "iSize", "cMarketSide", "cUpdateFlag", "cMMID", "reserved"})
public class PinkSheetDepthRecordStructure extends AbstractDepthStructure {

    public double dPrice;
    public long tTime;
    public int iSize;
    public byte cMarketSide;
    public byte cUpdateFlag;
    public byte[] cMMID = new byte[16];
    public byte[] reserved = new byte[34];

    public PinkSheetDepthRecordStructure(byte[] data) {
        fill(data);
    }
}
