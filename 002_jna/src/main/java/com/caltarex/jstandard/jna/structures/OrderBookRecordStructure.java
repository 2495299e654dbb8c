package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure;

/**
 * One record of the order book message (201), after the 56-byte depth header.
 * Packed, little-endian layout (112 bytes):
 * <pre>
 * offset 0   double    price
 * offset 8   int64     time   seconds since 1970-01-01 UTC
 * offset 16  int32     size
 * offset 20  int32     brokerID
 * offset 24  char      marketSide
 * offset 25  char      action
 * offset 26  char      exchangeID   a character code
 * offset 27  char[32]  orderNumber   NUL-terminated, NUL-padded
 * offset 59  char[16]  originator   NUL-terminated, NUL-padded
 * offset 75  char[37]  reserved   zero
 * </pre>
 * marketSide is 0 (bid) or 1 (ask); action is an OPERATION integer code.
 */
@Structure.FieldOrder({"price", "time", "size", "brokerID", "marketSide", "action", "exchangeID", "orderNumber", "originator", "reserved"})
public class OrderBookRecordStructure extends AbstractDepthStructure {

    public double price;
    public long time;
    public int size;
    public int brokerID;
    public byte marketSide;
    public byte action;
    public byte exchangeID;
    public byte[] orderNumber = new byte[32];
    public byte[] originator = new byte[16];
    public byte[] reserved = new byte[37];

    public OrderBookRecordStructure(byte[] data) {
        fill(data);
    }
}
