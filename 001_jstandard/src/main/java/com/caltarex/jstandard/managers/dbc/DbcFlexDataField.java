/*
 * Copies one flex field's bytes out of the record buffer, keeping its schema element and the
 * buffer's byte order, and decodes them on demand. isNull checks each type's sentinel: the minimum
 * value for signed integers, all bits set for unsigned ones, NaN for floating types, and zero
 * length for strings and byte arrays. getValue boxes fixed-width numbers and widens the unsigned
 * ones. The iterator reads a composite's nested fields from this field's own copy.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.flex.FlexData;
import com.caltarex.jstandard.beans.flex.FlexDataField;
import com.caltarex.jstandard.exception.InvalidDataConversionException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Iterator;

/**
 * One field of a flex record, decoded as {@link FlexData.DATATYPE} describes. The field bytes are
 * copied when it is built, so later moves of the shared payload buffer do not change it.
 */
public class DbcFlexDataField implements FlexDataField {

    private final SchemaElement schemaElement;
    private final byte[] data;
    private final ByteOrder byteOrder;

    /**
     * @param schemaElement the schema of the field
     * @param payload       the record buffer, in the schema's byte order
     * @param position      the index of the first byte of the field
     * @param length        the number of bytes of the field
     */
    protected DbcFlexDataField(SchemaElement schemaElement, ByteBuffer payload, int position, int length) {
        this.schemaElement = schemaElement;
        // The order is captured because ByteBuffer.wrap starts out big-endian; isNull, getValue
        // and iterator each reapply it.
        this.byteOrder = payload.order();
        this.data = new byte[length];
        // This absolute bulk get copies length bytes starting at position without moving the
        // payload's own position. It throws IndexOutOfBoundsException when the field runs past the
        // buffer's limit.
        payload.get(position, data);
    }

    @Override
    public String getName() {
        return schemaElement.getName();
    }

    @Override
    public FlexData.DATATYPE getType() {
        return schemaElement.getType();
    }

    @Override
    public String getRawType() {
        return schemaElement.getRawType();
    }

    @Override
    public boolean isNull() {
        FlexData.DATATYPE type = getType();
        if (type == FlexData.DATATYPE.STRING || type == FlexData.DATATYPE.BYTEARRAY) {
            return data.length == 0;
        }
        // A type without a fixed width, or a field whose byte count differs from that width, is
        // never reported as null.
        if (type.getWidth() == -1 || type.getWidth() != data.length) {
            return false;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data).order(byteOrder);
        switch (type) {
            case INT8:
                return buffer.get() == Byte.MIN_VALUE;
            case INT16:
                return buffer.getShort() == Short.MIN_VALUE;
            case INT32:
                return buffer.getInt() == Integer.MIN_VALUE;
            case INT64:
                return buffer.getLong() == Long.MIN_VALUE;
            case UINT8:
                // For UINT8 the sentinel is 0xFF, the largest value (255). The cast keeps the
                // comparison in signed byte terms; UINT16 and UINT32 do the same.
                return buffer.get() == (byte) 0xFF;
            case UINT16:
                return buffer.getShort() == (short) 0xFFFF;
            case UINT32:
                return buffer.getInt() == 0xFFFFFFFF;
            case FLOAT:
                return Float.isNaN(buffer.getFloat());
            default:
                // Every remaining fixed-width type is read as a double and is null when it holds
                // NaN.
                return Double.isNaN(buffer.getDouble());
        }
    }

    @Override
    public byte[] getValueAsByteArray() {
        return data.clone();
    }

    @Override
    public Object getValue() throws InvalidDataConversionException {
        FlexData.DATATYPE type = getType();
        switch (type) {
            case COMPOSITE:
                throw new InvalidDataConversionException("The composite field " + getName() + " has no single value");
            case UNKNOWN:
            case BYTEARRAY:
                return getValueAsByteArray();
            case STRING:
                // The string ends at the first zero byte. For example, bytes 'A','B',0,'C' give
                // "AB"; with no zero byte, all the bytes are used.
                int end = 0;
                while (end < data.length && data[end] != 0) {
                    end++;
                }
                return new String(data, 0, end, StandardCharsets.UTF_8);
            default:
                break;
        }
        // Only numeric types reach this check. For example, an INT32 field holding 2 bytes throws
        // here instead of being read.
        if (type.getWidth() != data.length) {
            throw new InvalidDataConversionException("The field " + getName() + " of type " + type + " has "
                    + data.length + " bytes instead of " + type.getWidth());
        }
        ByteBuffer buffer = ByteBuffer.wrap(data).order(byteOrder);
        switch (type) {
            case INT8:
                return buffer.get();
            case INT16:
                return buffer.getShort();
            case INT32:
                return buffer.getInt();
            case INT64:
                return buffer.getLong();
            case UINT8:
                // Unsigned values widen to the next larger type. A UINT8 byte 0xFF gives short 255
                // rather than -1, and a UINT32 value 0xFFFFFFFF gives long 4294967295.
                return (short) (buffer.get() & 0xFF);
            case UINT16:
                return buffer.getShort() & 0xFFFF;
            case UINT32:
                return buffer.getInt() & 0xFFFFFFFFL;
            case FLOAT:
                return buffer.getFloat();
            default:
                return buffer.getDouble();
        }
    }

    /**
     * Iterates over the nested fields of a COMPOSITE field, read from this field's bytes. Other
     * fields have no nested fields.
     */
    @Override
    public Iterator<FlexDataField> iterator() {
        // Returns an empty iterator when the schema element is not iterable, which covers every
        // non-composite field.
        if (!schemaElement.isIterable()) {
            return Collections.emptyIterator();
        }
        // The nested reads run over a new buffer on this field's copy, from offset 0 across its
        // whole length, so they stay within the field's bytes.
        return new DbcFlexDataFieldIterator(schemaElement.iterator(), ByteBuffer.wrap(data).order(byteOrder),
                0, data.length);
    }

    @Override
    public String toString() {
        return "DbcFlexDataField [name=" + getName() + ", type=" + getType() + ", rawType=" + getRawType()
                + ", length=" + data.length + "]";
    }
}
