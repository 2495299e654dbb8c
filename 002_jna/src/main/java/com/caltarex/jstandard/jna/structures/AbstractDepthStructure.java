package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure;

/**
 * Base of the market depth structures. They are packed (no implicit padding) and are filled
 * from a byte slice of a depth message in native byte order (little-endian); a slice longer
 * than {@link #size()} is read only up to the structure size.
 */
abstract class AbstractDepthStructure extends Structure {

    AbstractDepthStructure() {
        super(ALIGN_NONE);
    }

    /**
     * Copies the first size() bytes of the slice into this structure's memory and reads the
     * fields from it. Called by the subclass constructors once their array fields exist.
     */
    protected void fill(byte[] data) {
        getPointer().write(0, data, 0, size());
        read();
    }
}
