package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure;

import java.util.Date;

/**
 * One bar of an intraday bar segment (record kind 1); records of 56 bytes follow the
 * {@link TickServerResponseMxStructure} header back to back. Packed, little-endian layout
 * (56 bytes):
 * <pre>
 * offset 0   int32  time          start of the bar, seconds since 1970-01-01 UTC
 * offset 4   int32  iBarLength    bar length in minutes
 * offset 8   double dOpen
 * offset 16  double dHigh
 * offset 24  double dLow
 * offset 32  double dLast         close
 * offset 40  int64  iVolume
 * offset 48  uint64 uFlags        0x100 = the segment options carry the partial last tick
 * </pre>
 */
@Structure.FieldOrder({"time", "iBarLength", "dOpen", "dHigh", "dLow", "dLast", "iVolume", "uFlags"})
public class TickBarStructure extends Structure {
    public int time;
    public int iBarLength;
    public double dOpen;
    public double dHigh;
    public double dLow;
    public double dLast;
    public long iVolume;
    public long uFlags;

    /**
     * Reads one bar from a slice of at least 56 bytes; a shorter slice leaves the
     * remaining fields zero.
     */
    public TickBarStructure(byte[] bytes) {
        super(Structure.ALIGN_NONE);
        getPointer().clear(size());
        getPointer().write(0, bytes, 0, Math.min(bytes.length, size()));
        read();
    }

    /** The start time of the bar. */
    public Date getDate() {
        return new Date(time * 1000L);
    }
}
