/*
 * Binds three event functions of a separate library whose name depends on the platform; the
 * Pointer that GetCreatePortableEvent returns fits the event parameter of the wait and reset
 * calls.
 */
package com.caltarex.jstandard.jna;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;

public interface PortLibThreadAPI extends Library {

    PortLibThreadAPI portapi = (PortLibThreadAPI) Native.loadLibrary(
            Platform.isWindows() ? "PortLib_64VC17" : "port64",
            PortLibThreadAPI.class
    );

    Pointer GetCreatePortableEvent(Pointer portableEvent, boolean bManualReset, boolean bInitialState, String name);
    int GetWaitForPortableEvent(Pointer portableEvent, int tm);
    boolean GetResetPortableEvent(Pointer event);
}
