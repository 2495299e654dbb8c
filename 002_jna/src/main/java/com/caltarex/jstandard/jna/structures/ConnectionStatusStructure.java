package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure;

/**
 * Connection status that DbcGetStatus fills in. Native layout (104 bytes), states as
 * NUL-terminated text:
 * <pre>
 * offset 0   char  connectionState[32]
 * offset 32  char  receptionState[32]
 * offset 64  char  passwordState[32]
 * offset 96  int64 connectionTime   seconds since 1970-01-01 UTC, 0 when never connected
 * </pre>
 */
@Structure.FieldOrder({"connectionState", "receptionState", "passwordState", "connectionTime"})
public class ConnectionStatusStructure extends Structure {
    public byte[] connectionState = new byte[32];
    public byte[] receptionState = new byte[32];
    public byte[] passwordState = new byte[32];
    public long connectionTime;
}
