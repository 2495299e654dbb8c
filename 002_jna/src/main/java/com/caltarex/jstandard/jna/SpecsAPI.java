/*
 * Binds one dbcapi conversion to double; NativeLong matches the platform's C long, which is 32
 * bits on Windows and 64 bits on 64-bit Linux or macOS.
 */
package com.caltarex.jstandard.jna;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Platform;

public interface SpecsAPI extends Library {

    SpecsAPI specsapi = (SpecsAPI) Native.loadLibrary(
            Platform.isWindows() ? "dbcapi_64VC17" : "dbcapi64",
            SpecsAPI.class
    );

    double DbcLongBaseToDouble(NativeLong value, int base);

}
