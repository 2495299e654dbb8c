package com.caltarex.jstandard.jna.util;

/**
 * Byte-array helper used to cut native buffers into record slices.
 */
public final class Arrays {

    private Arrays() {
    }

    /**
     * Copies original[from..to) into a new array of length to - from; bytes past the end of
     * original are zero. Throws only when from is negative or greater than original.length, or
     * when from is greater than to (same contract as java.util.Arrays.copyOfRange).
     */
    public static byte[] copyOfRange(byte[] original, int from, int to) {
        return java.util.Arrays.copyOfRange(original, from, to);
    }
}
