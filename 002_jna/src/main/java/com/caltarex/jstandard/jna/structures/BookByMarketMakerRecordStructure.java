package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure;

/**
 * One record of the book by market participant message (203), after the 56-byte depth header.
 * Packed, little-endian layout (80 bytes):
 * <pre>
 * offset 0   double    bidPrice
 * offset 8   double    askPrice
 * offset 16  int64     time   seconds since 1970-01-01 UTC
 * offset 24  int32     bidSize
 * offset 28  int32     askSize
 * offset 32  int32     flags   bit 1 bid, bit 2 ask
 * offset 36  char      action
 * offset 37  char[16]  marketMakerID   NUL-terminated, NUL-padded
 * offset 53  char[27]  reserved   zero
 * </pre>
 * action is an OPERATION integer code.
 */
@Structure.FieldOrder({"bidPrice", "askPrice", "time", "bidSize", "askSize", "flags", "action", "marketMakerID", "reserved"})
public class BookByMarketMakerRecordStructure extends AbstractDepthStructure {

    public double bidPrice;
    public double askPrice;
    public long time;
    public int bidSize;
    public int askSize;
    public int flags;
    public byte action;
    public byte[] marketMakerID = new byte[16];
    public byte[] reserved = new byte[27];

    public BookByMarketMakerRecordStructure(byte[] data) {
        fill(data);
    }
}
