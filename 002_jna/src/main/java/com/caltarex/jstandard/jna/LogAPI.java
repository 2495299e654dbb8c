/*
 * Binds the dbcapi logging functions through a separate JNA proxy; native code passes log text to
 * the DBCLOGLISTENER given to DbcSetLogListener, and JNA frees that callback's stub once the Java
 * object is garbage-collected.
 */
package com.caltarex.jstandard.jna;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Platform;

public interface LogAPI extends Library {

    LogAPI logapi = (LogAPI) Native.loadLibrary(
            Platform.isWindows() ? "dbcapi_64VC17" : "dbcapi64",
            LogAPI.class
    );

    interface DBCLOGLISTENER extends Callback {
        void callback(String toOut);
    }

    void DbcSetLogListener(DBCLOGLISTENER dbcDebugHandler, int iINFOOrDEBUG);
    int DbcEnableDebug(boolean bEnable, String szLogFileName, boolean bAppend, int iINFOOrDEBUG);
}
