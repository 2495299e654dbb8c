/*
 * Lists three socket types, each with an integer code, and maps codes back to constants through a
 * static table filled once after the constants exist.
 */
package com.caltarex.jstandard.beans;

import java.util.HashMap;
import java.util.Map;

public enum SockType
{
    SOCKTYPE_LEGACY (0),
    SOCKTYPE_TLS (1),
    SOCKTYPE_TLS_PLUS (2);

    private int sockTypeValue;

    private static final Map<Integer, SockType> mapping = new HashMap<Integer, SockType>();
    static {
        for (SockType s : values()) {
            mapping.put(s.sockTypeValue, s);
        }
    }

    private SockType(int sockTypeValue) {
        this.sockTypeValue = sockTypeValue;
    }

    public int getSockTypeValue()
    {
        return sockTypeValue;
    }

    /**
     * Returns null for a code with no constant, such as 3.
     */
    public static SockType getSockType(int value) {
        return mapping.get(value);
    }
}
