package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure;

/**
 * Header of the depth messages 200-206.
 * Packed, little-endian layout (56 bytes):
 * <pre>
 * offset 0   int64     turnAround   turnaround of the SubscribeDepthSymbol request, else 0
 * offset 8   int32     depthSource   source of the request, else 0
 * offset 12  int32     recordCounts   records that follow the header
 * offset 16  char[40]  reserved   zero
 * </pre>
 */
@Structure.FieldOrder({"turnAround", "depthSource", "recordCounts", "reserved"})
public class DepthHeaderDataStructure extends AbstractDepthStructure {

    public long turnAround;
    public int depthSource;
    public int recordCounts;
    public byte[] reserved = new byte[40];

    public DepthHeaderDataStructure(byte[] data) {
        fill(data);
    }
}
