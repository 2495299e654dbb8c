package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure;
import com.sun.jna.Union;

import java.util.Date;

/**
 * One record of a CID tick segment (record kind 4); records of 96 bytes follow the
 * {@link TickServerResponseMxStructure} header back to back. Bit 0x40000 of uFlags marks an info
 * record, else bit 0x1 a trade, else the record is a quote. Packed, little-endian layout (96 bytes):
 * <pre>
 * offset 0   int32  time              seconds since 1970-01-01 UTC
 * offset 4   uint32 uFlags            0x40000 = info, 0x1 = trade
 * offset 8   uint64 SequenceNumber
 * offset 16  int32  LineID
 * offset 20  int32  SequenceSeries
 * offset 24  int32  exchTime          exchange time, seconds since 1970-01-01 UTC
 * offset 28  int32  reserved          unused
 * offset 32  union  data (64 bytes), one of
 *   quote:   offset 32 double dBidPrice
 *            offset 40 double dAskPrice
 *            offset 48 int32  iBidSize
 *            offset 52 int32  iAskSize
 *            offset 56 char   cBidExchange[4]
 *            offset 60 char   cAskExchange[4]
 *            offset 64 int16  bidqualifiers[4]
 *            offset 72 int16  bidvolqualifiers[4]
 *            offset 80 int16  askqualifiers[4]
 *            offset 88 int16  askvolqualifiers[4]
 *   trade:   offset 32 double dTradePrice
 *            offset 40 double dVWAP
 *            offset 48 uint64 uCumVolume        cumulative volume
 *            offset 56 int32  iTradeVolume
 *            offset 60 char   cTradeExchange[4]
 *            offset 64 int16  qualifiers[4]
 *            offset 72 int16  volqualifiers[4]
 *            offset 80 16 unused bytes
 *   info:    offset 32 {@link TickTradeCIDInfoStructure} (24 bytes), then 40 unused bytes
 * </pre>
 * Exchange codes are NUL-padded text.
 */
@Structure.FieldOrder({"time", "uFlags", "SequenceNumber", "LineID", "SequenceSeries", "exchTime", "reserved", "data"})
public class TickRecordCIDStructure extends Structure {
    public int time;
    public int uFlags;
    public long SequenceNumber;
    public int LineID;
    public int SequenceSeries;
    public int exchTime;
    public int reserved;
    public TickCIDData data;

    /**
     * Reads one record from a slice of at least 96 bytes; a shorter slice leaves the
     * remaining fields zero. All three views of the union are read.
     */
    public TickRecordCIDStructure(byte[] bytes) {
        super(Structure.ALIGN_NONE);
        getPointer().clear(size());
        getPointer().write(0, bytes, 0, Math.min(bytes.length, size()));
        read();
        data.readField("sTickQuoteCID");
        data.readField("sTickTradeCID");
        data.readField("sTickTradeCIDInfo");
    }

    /** The record time. */
    public Date getDate() {
        return new Date(time * 1000L);
    }

    /** The exchange time. */
    public Date getExchangeDate() {
        return new Date(exchTime * 1000L);
    }

    /** The 64 bytes after the header fields, seen as a quote, a trade or an info record. */
    public static class TickCIDData extends Union {
        public TickQuoteCID sTickQuoteCID;
        public TickTradeCID sTickTradeCID;
        public TickTradeCIDInfoStructure sTickTradeCIDInfo;
    }

    /** The quote view of {@link TickCIDData}. */
    @Structure.FieldOrder({"dBidPrice", "dAskPrice", "iBidSize", "iAskSize", "cBidExchange", "cAskExchange",
            "bidqualifiers", "bidvolqualifiers", "askqualifiers", "askvolqualifiers"})
    public static class TickQuoteCID extends Structure {
        public double dBidPrice;
        public double dAskPrice;
        public int iBidSize;
        public int iAskSize;
        public byte[] cBidExchange = new byte[4];
        public byte[] cAskExchange = new byte[4];
        public short[] bidqualifiers = new short[4];
        public short[] bidvolqualifiers = new short[4];
        public short[] askqualifiers = new short[4];
        public short[] askvolqualifiers = new short[4];

        public TickQuoteCID() {
            super(Structure.ALIGN_NONE);
        }
    }

    /** The trade view of {@link TickCIDData}. */
    @Structure.FieldOrder({"dTradePrice", "dVWAP", "uCumVolume", "iTradeVolume", "cTradeExchange",
            "qualifiers", "volqualifiers"})
    public static class TickTradeCID extends Structure {
        public double dTradePrice;
        public double dVWAP;
        public long uCumVolume;
        public int iTradeVolume;
        public byte[] cTradeExchange = new byte[4];
        public short[] qualifiers = new short[4];
        public short[] volqualifiers = new short[4];

        public TickTradeCID() {
            super(Structure.ALIGN_NONE);
        }
    }
}
