package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure;

/**
 * Status of a quote request or trigger, the data of a type-78 message. Native layout (524 bytes,
 * little-endian, no padding), texts NUL-terminated:
 * <pre>
 * offset 0   int32 iStatusType  STATUSTYPE ordinal (INVALID_SYMBOL 2, NO_DATA 3, END_OF_LIST 4, ...)
 * offset 4   int32 dwArgs[2]    per status type: turnaround or trigger id, NO_DATA reason
 * offset 12  char  szText1[256] symbol or trigger name
 * offset 268 char  szText2[256] further text, e.g. "AddTrigger received"
 * </pre>
 */
@Structure.FieldOrder({"iStatusType", "dwArgs", "szText1", "szText2"})
public class DMMessageExStructure extends Structure {
    public int iStatusType;
    public int[] dwArgs = new int[2];
    public byte[] szText1 = new byte[256];
    public byte[] szText2 = new byte[256];
}
