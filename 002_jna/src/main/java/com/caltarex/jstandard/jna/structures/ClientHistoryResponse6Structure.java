package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure;

/**
 * Header of a history bar response (message type 95), read from the first 324 bytes of the
 * message. Packed, little-endian layout (324 bytes):
 * <pre>
 * offset 0   int64 m_pTurnaround   turnaround passed with the request, returned unchanged
 * offset 8   int32 m_iReturnCode   0 = success, negative = error
 * offset 12  int32 m_iFlags        0x10000000 end of list, 0x00100000 flex payload,
 *                                  0x08000000 flex schema appended
 * offset 16  int32 m_iCount        number of records (84-byte daily bars or flex records)
 * offset 20  char  m_szSymbol[48]  NUL-terminated symbol
 * offset 68  char  m_szOptions[256] NUL-terminated options string (space-separated KEY=VALUE)
 * </pre>
 */
@Structure.FieldOrder({"m_pTurnaround", "m_iReturnCode", "m_iFlags", "m_iCount", "m_szSymbol", "m_szOptions"})
public class ClientHistoryResponse6Structure extends Structure {
    public long m_pTurnaround;
    public int m_iReturnCode;
    public int m_iFlags;
    public int m_iCount;
    public byte[] m_szSymbol = new byte[48];
    public byte[] m_szOptions = new byte[256];

    /**
     * Reads the header from a slice of at least 324 bytes; a shorter slice leaves the
     * remaining fields zero.
     */
    public ClientHistoryResponse6Structure(byte[] bytes) {
        super(Structure.ALIGN_NONE);
        getPointer().clear(size());
        getPointer().write(0, bytes, 0, Math.min(bytes.length, size()));
        read();
    }
}
