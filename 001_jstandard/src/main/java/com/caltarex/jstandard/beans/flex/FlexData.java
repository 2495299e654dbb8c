package com.caltarex.jstandard.beans.flex;

import java.nio.ByteBuffer;
import java.util.Iterator;

/**
 * Records of variable layout: a schema that describes the fields and a buffer that holds the
 * records. Iterating gives one field iterator per record.
 */
public interface FlexData extends Iterable<Iterator<FlexDataField>> {

    /**
     * The language the schema is written in.
     */
    enum SCHEMATYPE {
        JSON
    }

    /**
     * The type of a field, named in the schema's "type" entry (names compare ignoring case).
     * Numbers are in the schema's byte order and need exactly their width; a field of another
     * length cannot be converted. The null value of a field is the minimum of a signed type, all
     * bits set for an unsigned type, NaN for a floating-point type and zero length for STRING and
     * BYTEARRAY. STRING is UTF-8 text up to the first NUL byte. A type not named here is UNKNOWN
     * (raw bytes), and COMPOSITE is a field made of the fields of a structure of the schema.
     */
    enum DATATYPE {
        UNKNOWN(null, -1),
        COMPOSITE(null, -1),
        BYTEARRAY("bytearray", -1),
        STRING("string", -1),
        INT8("int8", 1),
        INT16("int16", 2),
        INT32("int32", 4),
        INT64("int64", 8),
        UINT8("uint8", 1),
        UINT16("uint16", 2),
        UINT32("uint32", 4),
        FLOAT("float", 4),
        DOUBLE("double", 8);

        private final String typeName;
        private final int width;

        DATATYPE(String typeName, int width) {
            this.typeName = typeName;
            this.width = width;
        }

        /**
         * @return the width in bytes, or -1 when any length is allowed.
         */
        public int getWidth() {
            return width;
        }

        /**
         * @return the type with the given schema name, ignoring case, or UNKNOWN.
         */
        public static DATATYPE findType(String name) {
            for (DATATYPE type : values()) {
                if (type.typeName != null && type.typeName.equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }

    SCHEMATYPE getSchemaType();

    /**
     * @return the schema text.
     */
    String getSchema();

    /**
     * @return the buffer that holds the records.
     */
    ByteBuffer getByteBuffer();

    /**
     * @return the number of records.
     */
    int getRecordCount();
}
