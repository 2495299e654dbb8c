package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure;

/**
 * API version that DbcInitializeEx fills in. Native layout (12 bytes):
 * <pre>
 * offset 0  int32 wMajorVersion
 * offset 4  int32 wMinorVersion
 * offset 8  int32 wBuildNumber
 * </pre>
 * The build number is a full 32-bit value so that builds above 32767 compare correctly.
 */
@Structure.FieldOrder({"wMajorVersion", "wMinorVersion", "wBuildNumber"})
public class DbcApiVersionStructure extends Structure {
    public int wMajorVersion;
    public int wMinorVersion;
    public int wBuildNumber;
}
