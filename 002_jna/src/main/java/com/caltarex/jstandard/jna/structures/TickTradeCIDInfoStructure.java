package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure;

/**
 * The info view of the data union of a {@link TickRecordCIDStructure} (uFlags bit 0x40000). Packed,
 * little-endian layout (24 bytes, offsets within the union):
 * <pre>
 * offset 0   double dTradePrice
 * offset 8   int32  iTradeVolume
 * offset 12  char   cTradeExchange[4]   NUL-padded exchange code
 * offset 16  uint64 uPrevSeq            sequence number of the previous record
 * </pre>
 */
@Structure.FieldOrder({"dTradePrice", "iTradeVolume", "cTradeExchange", "uPrevSeq"})
public class TickTradeCIDInfoStructure extends Structure {
    public double dTradePrice;
    public int iTradeVolume;
    public byte[] cTradeExchange = new byte[4];
    public long uPrevSeq;

    public TickTradeCIDInfoStructure() {
        super(Structure.ALIGN_NONE);
    }
}
