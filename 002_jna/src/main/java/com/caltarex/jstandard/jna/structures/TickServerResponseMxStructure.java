package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure;

/**
 * Header of a tick or intraday bar segment (message types 82 tick and 83 bar), read from the first
 * {@link #SIZE} bytes of the message; m_iCount records follow it back to back (40-byte
 * {@link TickRecordStructure}, 96-byte {@link TickRecordCIDStructure}, 56-byte
 * {@link TickBarStructure}, or a flex block). Packed, little-endian layout (360 bytes):
 * <pre>
 * offset 0   int64  m_pTurnaround        turnaround passed with the request, returned unchanged
 * offset 8   int64  m_pServerTurnaround  server turnaround to send with a more-data follow-up, 0 = none
 * offset 16  int32  m_iReturnCode        0 = success, negative = error
 * offset 20  int32  m_iCount             number of records in this segment
 * offset 24  uint64 m_iFlags             low byte = record kind (1 bar, 2 tick, 4 CID tick, 5 flex);
 *                                        0x10000000 completed, 0x20000000 more data,
 *                                        0x80000000 flex schema present
 * offset 32  int32  m_tBegin             time of the earliest record, seconds since 1970-01-01 UTC
 * offset 36  int32  m_tEnd               time of the latest record, seconds since 1970-01-01 UTC
 * offset 40  char   m_szSymbol[64]       NUL-terminated symbol of the request
 * offset 104 char   m_szOptions[256]     NUL-terminated options string (space-separated KEY=VALUE)
 * </pre>
 */
@Structure.FieldOrder({"m_pTurnaround", "m_pServerTurnaround", "m_iReturnCode", "m_iCount", "m_iFlags",
        "m_tBegin", "m_tEnd", "m_szSymbol", "m_szOptions"})
public class TickServerResponseMxStructure extends Structure {
    /** Size of the header in bytes. */
    public static final int SIZE = 360;

    public long m_pTurnaround;
    public long m_pServerTurnaround;
    public int m_iReturnCode;
    public int m_iCount;
    public long m_iFlags;
    public int m_tBegin;
    public int m_tEnd;
    public byte[] m_szSymbol = new byte[64];
    public byte[] m_szOptions = new byte[256];

    /**
     * Reads the header from a slice of at least {@link #SIZE} bytes; a shorter slice leaves the
     * remaining fields zero.
     */
    public TickServerResponseMxStructure(byte[] bytes) {
        super(Structure.ALIGN_NONE);
        getPointer().clear(size());
        getPointer().write(0, bytes, 0, Math.min(bytes.length, size()));
        read();
    }
}
