/*
 * Holds a schema parser, a byte buffer and a record count for flex data and hands out record
 * iterators over that buffer. The constructor records the buffer's position and limit and sets its
 * byte order from the schema parser. iterator() restores that position and limit before each new
 * DbcFlexDataIterator, so every iteration starts from the same data even after an earlier one
 * moved or exhausted the buffer.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.flex.FlexData;
import com.caltarex.jstandard.beans.flex.FlexDataField;

import java.nio.ByteBuffer;
import java.util.Iterator;

/**
 * DbcFlexData holds the schema parser, the data buffer and the record count of a flex data.
 *
 */
public class DbcFlexData implements FlexData {

    private ByteBuffer byteBuffer;
    private SchemaParser schemaParser;
    private int recordCount;
    private int initialPosition;
    private int initialLimit;

    // Disabling the public constructor
    protected DbcFlexData(SchemaParser schemaParser, ByteBuffer byteBuffer,
                          int recordCount) {

        this.schemaParser = schemaParser;
        this.byteBuffer = byteBuffer;
        this.recordCount = recordCount;
        this.initialPosition = byteBuffer.position();
        this.initialLimit = byteBuffer.limit();
        byteBuffer.order(schemaParser.getByteOrder());
    }

    @Override
    public SCHEMATYPE getSchemaType() {
        // The schema type is JSON whatever the schema text holds.
        return SCHEMATYPE.JSON;
    }

    @Override
    public String getSchema() {
        return schemaParser.getSchema();
    }

    @Override
    public ByteBuffer getByteBuffer() {
        return byteBuffer;
    }

    @Override
    public int getRecordCount() {
        return recordCount;
    }

    @Override
    public Iterator<Iterator<FlexDataField>> iterator() {

        byteBuffer.limit(initialLimit);
        byteBuffer.position(initialPosition);

        return new DbcFlexDataIterator(schemaParser, byteBuffer, recordCount);
    }
}
