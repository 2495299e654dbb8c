package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure;

/**
 * Header of the CME depth message (61); only logged.
 * Packed, little-endian layout (12 bytes):
 * <pre>
 * offset 0   int32     iCount   records that follow
 * offset 4   int32     dwFlags
 * offset 8   char[4]   reserved   zero
 * </pre>
 */
@Structure.FieldOrder({"iCount", "dwFlags", "reserved"})
public class CMESymbolHeaderStructure extends AbstractDepthStructure {

    public int iCount;
    public int dwFlags;
    public byte[] reserved = new byte[4];

    public CMESymbolHeaderStructure(byte[] data) {
        fill(data);
    }
}
