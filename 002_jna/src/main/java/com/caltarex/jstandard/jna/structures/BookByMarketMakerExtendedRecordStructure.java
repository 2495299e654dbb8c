package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure;

/**
 * One record of the extended book by market participant message (205), after the 56-byte depth header.
 * Packed, little-endian layout (72 bytes):
 * <pre>
 * offset 0   double    price
 * offset 8   int64     time   seconds since 1970-01-01 UTC
 * offset 16  int32     size
 * offset 20  int32     aggregateSize
 * offset 24  char      marketSide
 * offset 25  char      action
 * offset 26  char[16]  marketMakerID   NUL-terminated, NUL-padded
 * offset 42  char[30]  reserved   zero
 * </pre>
 * marketSide is 0 (bid) or 1 (ask); action is an OPERATION integer code.
 */
@Structure.FieldOrder({"price", "time", "size", "aggregateSize", "marketSide", "action", "marketMakerID", "reserved"})
public class BookByMarketMakerExtendedRecordStructure extends AbstractDepthStructure {

    public double price;
    public long time;
    public int size;
    public int aggregateSize;
    public byte marketSide;
    public byte action;
    public byte[] marketMakerID = new byte[16];
    public byte[] reserved = new byte[30];

    public BookByMarketMakerExtendedRecordStructure(byte[] data) {
        fill(data);
    }
}
