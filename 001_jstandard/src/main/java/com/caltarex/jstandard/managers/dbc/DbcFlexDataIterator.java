/*
 * Walks the records of a flex data buffer and returns, for each record, a DbcFlexDataFieldIterator
 * bounded to that record's bytes. A record's length comes from the schema parser, or, when that is
 * -1, from a stop-bit encoded prefix read at the record start. Records are counted against the
 * given record count and must end at or before the buffer limit seen at construction. On a bad
 * length or an overrun the buffer is moved to its capacity, the iterator is marked finished and
 * InvalidDataException is thrown. toString consumes the remaining records to build a
 * semicolon-separated text table.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.flex.FlexData;
import com.caltarex.jstandard.beans.flex.FlexDataField;
import com.caltarex.jstandard.exception.InvalidDataConversionException;
import com.caltarex.jstandard.exception.InvalidDataException;
import com.caltarex.jstandard.utils.LoggingUtil;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is used to iterate through all records and fields of a flex data.
 * As the ultimate source of the data is a dbc message buffer, this iterator
 * expects byteBuffer to have its position set to the start of data.
 *
 */
public class DbcFlexDataIterator implements Iterator<Iterator<FlexDataField>> {

    private static final Log log = LogFactory.getLog(DbcFlexDataIterator.class);

    private SchemaParser schemaParser;
    private ByteBuffer payload;
    /**
     * Buffer limit at construction; every record must end at or before it.
     */
    private int limit = 0;
    private int totalRecords = -1;
    private int currentRecord = -1;
    /**
     * Start of the next record, kept apart from the buffer position because length reads and field
     * iterators move that position.
     */
    private int currentPosition = 0;
    private String LINE_SEPARATOR = System.getProperty("line.separator");

    protected DbcFlexDataIterator(SchemaParser schemaParser, ByteBuffer payload,
                               int recordCount) {
        super();
        this.schemaParser = schemaParser;
        this.payload = payload;
        this.limit = payload.limit();
        this.totalRecords = recordCount;
        this.currentRecord = 0;
        this.currentPosition = payload.position();
    }

    /**
     * Returns true if there are more records to iterate, false otherwise.
     */
    @Override
    public boolean hasNext() {

        if (currentRecord < totalRecords) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns an iterator over fields available in this flex record.
     */
    @Override
    public Iterator<FlexDataField> next() {

        if (hasNext()) {

            int recordLength = schemaParser.getLength();
            if (recordLength == -1) {
                // Variable length record.
                // read the stop bit encoded length of the record which
                // should be at current data position.
                payload.limit(limit);
                // The limit is restored because the previous record's field iterator narrowed it
                // to that record's end, and the position is set to where this record starts.
                payload.position(currentPosition);
                recordLength = DbcUtil.readStopBitEncodedLength(payload);
                // A failed length read leaves nothing remaining in the buffer and sets
                // currentRecord to totalRecords, so hasNext returns false afterwards.
                if (recordLength == -1) {
                    payload.limit(payload.capacity());
                    payload.position(payload.capacity());
                    currentRecord = totalRecords;

                    String message = "Error reading variable record length.";
                    log.error(LoggingUtil.sanitize("InvalidDataException: " + message));
                    throw new InvalidDataException(message);
                }
                // set the data position to the first byte of the record.
                currentPosition = payload.position();
            }

            // For example, a record at position 100 with length 20 ends at 120 and is accepted if
            // the limit is 120 or more.
            int newPosition = currentPosition + recordLength;
            if (newPosition <= this.limit) {
                // Each field iterator gets a fresh schema element iterator but reads the same
                // buffer as this iterator.
                Iterator<FlexDataField> fieldIterator = new DbcFlexDataFieldIterator(
                        schemaParser.iterator(), payload, currentPosition,
                        recordLength);

                // The position advances past the whole record at once, whether or not the caller
                // reads its fields.
                currentPosition = newPosition;
                currentRecord++;

                return fieldIterator;
            } else {
                // An overrun is handled like a failed length read: the buffer is emptied and
                // iteration ends.
                payload.limit(payload.capacity());
                payload.position(payload.capacity());
                currentRecord = totalRecords;

                String message = "payload limit reached. limit=" + this.limit + " newPosition=" + newPosition;
                log.error(LoggingUtil.sanitize("InvalidDataException: " + message));
                throw new InvalidDataException(message);
            }

        } else {
            throw new NoSuchElementException();
        }
    }

    /**
     * This operation is not supported on this iterator. It will throw an
     * UnsupportedOperationException if called.
     */
    @Override
    public void remove() {

        throw new UnsupportedOperationException(
                "remove operation is not supported on this iterator");

    }

    /**
     * Returns a {@link String} that represents the remaining flex data iteration stream,
     * built by iterating the records and fields of the flex data. Composite fields are
     * flattened into their nested fields. Returns null if the data cannot be iterated.
     */
    @Override
    public String toString() {
        // Consumes this iterator, so a second call finds no records and returns only a line
        // separator.
        return convertFlexPayloadToString();
    }

    private String convertFlexPayloadToString() {
        StringBuilder sbHeader = new StringBuilder();
        StringBuilder sbPayload = new StringBuilder();
        // Column names are collected from the first record only.
        boolean firstRow = true;

        try {
            while (hasNext()) {
                Iterator<FlexDataField> fieldIterator = next();

                boolean firstColumn = true;

                if (!firstRow) {
                    sbPayload.append(LINE_SEPARATOR);
                }

                while (fieldIterator.hasNext()) {
                    FlexDataField dataField = fieldIterator.next();

                    if (firstRow) {
                        appendDataFieldName(sbHeader, dataField, null, firstColumn);
                    }
                    appendDataFieldValue(sbPayload, dataField, firstColumn);

                    firstColumn = false;
                }

                if (firstRow) {
                    firstRow = false;
                }
            }
        } catch (InvalidDataConversionException | InvalidDataException | NoSuchElementException e) {
            String errorMessage = "ERROR: while iterating through the flex data, e=" + e.getLocalizedMessage();
            log.error(LoggingUtil.sanitize(errorMessage));
            return null;
        }

        // For example, two records with fields a and b give a;b, then 1;2 and 3;4 on separate
        // lines.
        return sbHeader.toString() + LINE_SEPARATOR + sbPayload.toString();
    }
    private void appendDataFieldName(StringBuilder sb, FlexDataField dataField, String parentName, boolean first) {

        // Composite fields contribute their nested fields' names, each prefixed with the
        // composite's own name, such as pos.x; a composite nested inside another gets only its
        // direct parent's name.
        if (FlexData.DATATYPE.COMPOSITE == dataField.getType()) {

            Iterator<FlexDataField> fieldIterator = dataField.iterator();
            while (fieldIterator.hasNext()) {
                FlexDataField compositeDataField = fieldIterator.next();

                appendDataFieldName(sb, compositeDataField, dataField.getName(), first);

                // Only the first nested field inherits the caller's first flag; later ones are
                // always preceded by a semicolon.
                first = false;
            }
        } else {
            if (!first) {
                sb.append(";");
            }

            if (parentName != null) {
                sb.append(parentName + ".");
            }
            sb.append(dataField.getName());
        }
    }

    private void appendDataFieldValue(StringBuilder sb, FlexDataField dataField, boolean first)
            throws InvalidDataConversionException {

        FlexData.DATATYPE dataType = dataField.getType();

        // Values are flattened in the same order as appendDataFieldName walks names, so each value
        // lines up with its header column.
        if (FlexData.DATATYPE.COMPOSITE == dataType) {
            Iterator<FlexDataField> fieldIterator = dataField.iterator();
            while (fieldIterator.hasNext()) {
                FlexDataField compositeDataField = fieldIterator.next();
                appendDataFieldValue(sb, compositeDataField, first);

                first = false;
            }
        } else {
            if (!first) {
                sb.append(";");
            }
            if (FlexData.DATATYPE.BYTEARRAY == dataType) {
                byte[] bytearray = dataField.getValueAsByteArray();
                
                // A null byte-array field gets the marker and still has its array text appended.
                if (dataField.isNull()) {
                    sb.append("(isNull=true)");
                }
                
                sb.append(Arrays.toString(bytearray));
            } else if (FlexData.DATATYPE.UNKNOWN == dataType) {
                byte[] bytearray = dataField.getValueAsByteArray();
                // UNKNOWN fields show their raw type and bytes with no null marker.
                sb.append("UNKNOWN(rawType=" + dataField.getRawType() + "): " + Arrays.toString(bytearray));
            } else {
                if (dataField.isNull()) {
                    sb.append("(isNull=true)");
                }
                sb.append(dataField.getValue().toString());
            }
            
        }
    }
}
