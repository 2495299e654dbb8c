package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure;

/**
 * One record of the book by price message (202), after the 56-byte depth header.
 * Packed, little-endian layout (40 bytes):
 * <pre>
 * offset 0   double    price
 * offset 8   int64     time   seconds since 1970-01-01 UTC
 * offset 16  int32     size
 * offset 20  int32     orderCount
 * offset 24  char      marketSide
 * offset 25  char      action
 * offset 26  char      exchangeID   a character code
 * offset 27  char[13]  reserved   zero
 * </pre>
 * marketSide is 0 (bid) or 1 (ask); action is an OPERATION integer code.
 */
@Structure.FieldOrder({"price", "time", "size", "orderCount", "marketSide", "action", "exchangeID", "reserved"})
public class BookByPriceRecordStructure extends AbstractDepthStructure {

    public double price;
    public long time;
    public int size;
    public int orderCount;
    public byte marketSide;
    public byte action;
    public byte exchangeID;
    public byte[] reserved = new byte[13];

    public BookByPriceRecordStructure(byte[] data) {
        fill(data);
    }
}
