package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure;

/**
 * One record of the Level II message (55), after a 12-byte header.
 * Packed, little-endian layout (64 bytes):
 * <pre>
 * offset 0   int64     lBid   price as a long in the base of cBaseCode
 * offset 8   int64     lAsk   likewise
 * offset 16  int64     lBidSize
 * offset 24  int64     lAskSize
 * offset 32  int64     tTime   seconds since 1970-01-01 UTC
 * offset 40  int32     dwFlags   bit 1 bid, bit 2 ask
 * offset 44  char      cBaseCode   base code for DbcLongBaseToDouble
 * offset 45  char      cUpdateFlag
 * offset 46  char[8]   cMMID   NUL-terminated, NUL-padded
 * offset 54  char[10]  reserved   zero
 * </pre>
 * cUpdateFlag is an OPERATION integer code.
 */
@Structure.FieldOrder({"lBid", "lAsk", "lBidSize", "lAskSize", "tTime", "dwFlags", "cBaseCode", "cUpdateFlag", "cMMID", "reserved"})
public class Level2UpdateRecordStructure extends AbstractDepthStructure {

    public long lBid;
    public long lAsk;
    public long lBidSize;
    public long lAskSize;
    public long tTime;
    public int dwFlags;
    public byte cBaseCode;
    public byte cUpdateFlag;
    public byte[] cMMID = new byte[8];
    public byte[] reserved = new byte[10];

    public Level2UpdateRecordStructure(byte[] data) {
        fill(data);
    }
}
