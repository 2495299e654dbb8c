package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure;

/**
 * One record of the ECN depth message (56), after an 8-byte header.
 * Packed, little-endian layout (96 bytes):
 * <pre>
 * offset 0   double    dPrice
 * offset 8   int64     tTime   seconds since 1970-01-01 UTC
 * offset 16  int32     iSize
 * offset 20  int32     dwFlags   bit 1 bid, bit 2 ask
 * offset 24  char      cUpdateFlag
 * offset 25  char[16]  cMMID   NUL-terminated, NUL-padded
 * offset 41  char[55]  reserved   zero
 * </pre>
 * cUpdateFlag is an OPERATION character code.
 */
@Structure.FieldOrder({"dPrice", "tTime", "iSize", "dwFlags", "cUpdateFlag", "cMMID", "reserved"})
public class ECN_UpdateRecordStructure extends AbstractDepthStructure {

    public double dPrice;
    public long tTime;
    public int iSize;
    public int dwFlags;
    public byte cUpdateFlag;
    public byte[] cMMID = new byte[16];
    public byte[] reserved = new byte[55];

    public ECN_UpdateRecordStructure(byte[] data) {
        fill(data);
    }
}
