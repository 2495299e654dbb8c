package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure;

/**
 * One record of the TSX order book message (87), after an 8-byte header.
 * Packed, little-endian layout (72 bytes):
 * <pre>
 * offset 0   double    dPrice
 * offset 8   int64     tTime   seconds since 1970-01-01 UTC
 * offset 16  int32     iSize
 * offset 20  int32     iBrokerNumber
 * offset 24  char      cMarketSide
 * offset 25  char      cUpdateFlag
 * offset 26  char[46]  reserved   zero
 * </pre>
 * cMarketSide is 'B' (bid) or 'A' (ask); cUpdateFlag is an OPERATION character code.
 */
@Structure.FieldOrder({"dPrice", "tTime", "iSize", "iBrokerNumber", "cMarketSide", "cUpdateFlag", "reserved"})
public class TSXOrderBkUpdtRecordLongStructure extends AbstractDepthStructure {

    public double dPrice;
    public long tTime;
    public int iSize;
    public int iBrokerNumber;
    public byte cMarketSide;
    public byte cUpdateFlag;
    public byte[] reserved = new byte[46];

    public TSXOrderBkUpdtRecordLongStructure(byte[] data) {
        fill(data);
    }
}
