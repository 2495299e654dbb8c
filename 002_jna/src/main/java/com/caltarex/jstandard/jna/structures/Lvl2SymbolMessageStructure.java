package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure;

/**
 * Header of the 8-byte-header depth messages (64, 62, 56, 59, 66, 68, 87, 67); only logged.
 * Packed, little-endian layout (8 bytes):
 * <pre>
 * offset 0   int32     iCount   records that follow
 * offset 4   int32     dwFlags
 * </pre>
 */
@Structure.FieldOrder({"iCount", "dwFlags"})
public class Lvl2SymbolMessageStructure extends AbstractDepthStructure {

    public int iCount;
    public int dwFlags;

    public Lvl2SymbolMessageStructure(byte[] data) {
        fill(data);
    }
}
