package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure;

/**
 * One record of the book by level message (204), after the 56-byte depth header.
 * Packed, little-endian layout (40 bytes):
 * <pre>
 * offset 0   double    price
 * offset 8   int64     time   seconds since 1970-01-01 UTC
 * offset 16  int32     size
 * offset 20  int32     levelID
 * offset 24  int32     bidAskCountAtPrice
 * offset 28  char      marketSide
 * offset 29  char      action
 * offset 30  char[10]  reserved   zero
 * </pre>
 * marketSide is 0 (bid) or 1 (ask); action is an OPERATION integer code.
 */
@Structure.FieldOrder({"price", "time", "size", "levelID", "bidAskCountAtPrice", "marketSide", "action", "reserved"})
public class AggregateDepthRecordStructure extends AbstractDepthStructure {

    public double price;
    public long time;
    public int size;
    public int levelID;
    public int bidAskCountAtPrice;
    public byte marketSide;
    public byte action;
    public byte[] reserved = new byte[10];

    public AggregateDepthRecordStructure(byte[] data) {
        fill(data);
    }
}
