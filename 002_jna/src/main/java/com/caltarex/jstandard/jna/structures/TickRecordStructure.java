package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure;
import com.sun.jna.Union;

import java.util.Date;

/**
 * One record of a tick segment (record kind 2); records of 40 bytes follow the
 * {@link TickServerResponseMxStructure} header back to back. Bit 0x1 of uFlags marks a trade, else
 * the record is a quote. Packed, little-endian layout (40 bytes):
 * <pre>
 * offset 0   int32  time              seconds since 1970-01-01 UTC
 * offset 4   uint32 uFlags            0x1 = trade
 * offset 8   union  data (32 bytes), one of
 *   trade:   offset 8  double dTradePrice
 *            offset 16 uint64 uCumVolume        cumulative volume
 *            offset 24 int32  iTradeVolume
 *            offset 28 char   cTradeExchange[4]
 *            offset 32 8 unused bytes
 *   quote:   offset 8  double dBidPrice
 *            offset 16 double dAskPrice
 *            offset 24 int32  iBidSize
 *            offset 28 int32  iAskSize
 *            offset 32 char   cBidExchange[4]
 *            offset 36 char   cAskExchange[4]
 * </pre>
 * Exchange codes are NUL-padded text.
 */
@Structure.FieldOrder({"time", "uFlags", "data"})
public class TickRecordStructure extends Structure {
    public int time;
    public int uFlags;
    public TickData data;

    /**
     * Reads one record from a slice of at least 40 bytes; a shorter slice leaves the
     * remaining fields zero. Both views of the union are read.
     */
    public TickRecordStructure(byte[] bytes) {
        super(Structure.ALIGN_NONE);
        getPointer().clear(size());
        getPointer().write(0, bytes, 0, Math.min(bytes.length, size()));
        read();
        data.readField("sTrade");
        data.readField("sQuote");
    }

    /** The record time. */
    public Date getDate() {
        return new Date(time * 1000L);
    }

    /** The 32 bytes after time and uFlags, seen as a trade or as a quote. */
    public static class TickData extends Union {
        public TickTrade sTrade;
        public TickQuote sQuote;
    }

    /** The trade view of {@link TickData}. */
    @Structure.FieldOrder({"dTradePrice", "uCumVolume", "iTradeVolume", "cTradeExchange"})
    public static class TickTrade extends Structure {
        public double dTradePrice;
        public long uCumVolume;
        public int iTradeVolume;
        public byte[] cTradeExchange = new byte[4];

        public TickTrade() {
            super(Structure.ALIGN_NONE);
        }
    }

    /** The quote view of {@link TickData}. */
    @Structure.FieldOrder({"dBidPrice", "dAskPrice", "iBidSize", "iAskSize", "cBidExchange", "cAskExchange"})
    public static class TickQuote extends Structure {
        public double dBidPrice;
        public double dAskPrice;
        public int iBidSize;
        public int iAskSize;
        public byte[] cBidExchange = new byte[4];
        public byte[] cAskExchange = new byte[4];

        public TickQuote() {
            super(Structure.ALIGN_NONE);
        }
    }
}
