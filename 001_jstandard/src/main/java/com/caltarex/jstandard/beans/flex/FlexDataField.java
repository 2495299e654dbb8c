package com.caltarex.jstandard.beans.flex;

import com.caltarex.jstandard.exception.InvalidDataConversionException;

/**
 * One field of a flex record. A COMPOSITE field iterates over its nested fields; other fields
 * have none.
 */
public interface FlexDataField extends Iterable<FlexDataField> {

    String getName();

    FlexData.DATATYPE getType();

    /**
     * @return the type as the schema names it.
     */
    String getRawType();

    /**
     * @return true when the field holds the null value of its type.
     */
    boolean isNull();

    /**
     * @return a copy of the raw bytes of the field.
     */
    byte[] getValueAsByteArray();

    /**
     * @return the value converted to its type: Byte, Short, Integer, Long, Float, Double, String,
     * or byte[] for BYTEARRAY and UNKNOWN; an unsigned type gives the next wider signed type.
     * @throws InvalidDataConversionException when the field length does not fit its type, or for a
     * COMPOSITE field.
     */
    Object getValue() throws InvalidDataConversionException;
}
