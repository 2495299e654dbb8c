package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure;

import java.util.Date;

/**
 * One daily bar of a history bar response (message type 95); records of 84 bytes follow the
 * 324-byte header back to back. Packed, little-endian layout (84 bytes):
 * <pre>
 * offset 0   double dOpen
 * offset 8   double dHigh
 * offset 16  double dLow
 * offset 24  double dClose
 * offset 32  double dVolume
 * offset 40  double dOpenInterest
 * offset 48  double dSettlementPrice
 * offset 56  double dAdjustments
 * offset 64  uint64 uFlags
 * offset 72  uint32 tDate             seconds since 1970-01-01 UTC
 * offset 76  uint32 tSettlementDate   seconds since 1970-01-01 UTC, 0 = none
 * offset 80  uint32 tTradeDate        seconds since 1970-01-01 UTC, 0 = none
 * </pre>
 */
@Structure.FieldOrder({"dOpen", "dHigh", "dLow", "dClose", "dVolume", "dOpenInterest", "dSettlementPrice",
        "dAdjustments", "uFlags", "tDate", "tSettlementDate", "tTradeDate"})
public class DailyBarRecordStructure extends Structure {
    public double dOpen;
    public double dHigh;
    public double dLow;
    public double dClose;
    public double dVolume;
    public double dOpenInterest;
    public double dSettlementPrice;
    public double dAdjustments;
    public long uFlags;
    public int tDate;
    public int tSettlementDate;
    public int tTradeDate;

    /**
     * Reads one record from a slice of at least 84 bytes; a shorter slice leaves the
     * remaining fields zero.
     */
    public DailyBarRecordStructure(byte[] bytes) {
        super(Structure.ALIGN_NONE);
        getPointer().clear(size());
        getPointer().write(0, bytes, 0, Math.min(bytes.length, size()));
        read();
    }

    /** The bar date, or null when the field is 0. */
    public Date getDate() {
        return toDate(tDate);
    }

    /** The settlement date, or null when the field is 0. */
    public Date getSettlementDate() {
        return toDate(tSettlementDate);
    }

    /** The trade date, or null when the field is 0. */
    public Date getTradeDate() {
        return toDate(tTradeDate);
    }

    /* Unsigned seconds since the epoch to a Date; 0 means no date. */
    private static Date toDate(int seconds) {
        return seconds == 0 ? null : new Date(Integer.toUnsignedLong(seconds) * 1000L);
    }
}
