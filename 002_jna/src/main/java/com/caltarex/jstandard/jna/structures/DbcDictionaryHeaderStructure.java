package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure;

/**
 * Header of a dictionary reply (message types 99 full and 100 partial), read from the first 22
 * bytes of the message. It is followed by m_dictionary_len bytes of JSON and one 0x03 byte.
 * Packed, little-endian layout (22 bytes):
 * <pre>
 * offset 0   int64 m_turnAround        turnaround passed with the request, returned unchanged
 * offset 8   int32 m_iReturnCode       0 = success, negative = error
 * offset 12  int32 m_versionId         version of the dictionary
 * offset 16  int32 m_iFlags            flags of the dictionary
 * offset 20  int16 m_dictionary_len    number of JSON bytes after the header
 * </pre>
 */
@Structure.FieldOrder({"m_turnAround", "m_iReturnCode", "m_versionId", "m_iFlags", "m_dictionary_len"})
public class DbcDictionaryHeaderStructure extends Structure {
    public long m_turnAround;
    public int m_iReturnCode;
    public int m_versionId;
    public int m_iFlags;
    public short m_dictionary_len;

    /**
     * Reads the header from a slice of at least 22 bytes; a shorter slice leaves the
     * remaining fields zero.
     */
    public DbcDictionaryHeaderStructure(byte[] bytes) {
        super(Structure.ALIGN_NONE);
        getPointer().clear(size());
        getPointer().write(0, bytes, 0, Math.min(bytes.length, size()));
        read();
    }
}
