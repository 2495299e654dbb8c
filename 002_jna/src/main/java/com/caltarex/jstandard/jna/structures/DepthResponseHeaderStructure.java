package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure;

/**
 * Header of the generic order book and aggregate depth messages (92, 93); only logged.
 * Packed, little-endian layout (8 bytes):
 * <pre>
 * offset 0   int32     iCount   records that follow
 * offset 4   int32     dwFlags
 * </pre>
 */
@Structure.FieldOrder({"iCount", "dwFlags"})
public class DepthResponseHeaderStructure extends AbstractDepthStructure {

    public int iCount;
    public int dwFlags;

    public DepthResponseHeaderStructure(byte[] data) {
        fill(data);
    }
}
