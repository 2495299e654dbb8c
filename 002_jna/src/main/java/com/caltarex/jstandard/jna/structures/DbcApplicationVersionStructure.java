package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Native;
import com.sun.jna.Structure;

/**
 * Application version passed to DbcInitializeEx. Native layout (228 bytes), strings
 * NUL-terminated in the platform default encoding:
 * <pre>
 * offset 0    char  szProgramName[64]
 * offset 64   int32 nBuildNumber
 * offset 68   char  szDate[32]
 * offset 100  char  szExtraInfo[128]
 * </pre>
 */
@Structure.FieldOrder({"szProgramName", "nBuildNumber", "szDate", "szExtraInfo"})
public class DbcApplicationVersionStructure extends Structure {
    public byte[] szProgramName = new byte[64];
    public int nBuildNumber;
    public byte[] szDate = new byte[32];
    public byte[] szExtraInfo = new byte[128];

    public void setProgramName(String programName) throws DbcStructureException {
        copy(programName, szProgramName, "program name");
    }

    public void setBuildNumber(int buildNumber) {
        this.nBuildNumber = buildNumber;
    }

    public void setDate(String date) throws DbcStructureException {
        copy(date, szDate, "date");
    }

    public void setExtraInfo(String extraInfo) throws DbcStructureException {
        copy(extraInfo, szExtraInfo, "extra info");
    }

    /**
     * Copies the text with its terminating NUL; the rest of the field is cleared.
     */
    private static void copy(String value, byte[] field, String name) throws DbcStructureException {
        byte[] bytes = Native.toByteArray(value);
        if (bytes.length > field.length) {
            throw new DbcStructureException("The " + name + " is longer than " + (field.length - 1) + " bytes.");
        }
        java.util.Arrays.fill(field, (byte) 0);
        System.arraycopy(bytes, 0, field, 0, bytes.length);
    }
}
