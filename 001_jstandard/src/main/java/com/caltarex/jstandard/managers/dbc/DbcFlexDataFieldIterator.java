package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.flex.FlexDataField;
import com.caltarex.jstandard.exception.InvalidDataException;
import com.caltarex.jstandard.utils.LoggingUtil;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class iterate through all the fields of a flex data schema.
 *
 * This iterator expects the payload to hold the data of one record starting at the
 * given position.
 *
 */
public class DbcFlexDataFieldIterator implements Iterator<FlexDataField> {

    private static final Log log = LogFactory.getLog(DbcFlexDataFieldIterator.class);

    private Iterator<SchemaElement> schemaElementIterator;
    private ByteBuffer payload;
    private int currentPosition;
    private int limit;

    /**
     * The field window ends at position + length. For example, a start of 20 with a length of 12
     * gives a limit of 32, and no field may end past it.
     */
    protected DbcFlexDataFieldIterator(Iterator<SchemaElement> schemaElementIterator, ByteBuffer payload, int position,
                                       int length) {
        super();
        this.schemaElementIterator = schemaElementIterator;
        this.payload = payload;
        this.currentPosition = position;
        this.limit = this.currentPosition + length;
    }

    /**
     * Returns true if there are more elements in the iterator
     *
     * @return true if there are more elements in the iterator
     */
    @Override
    public boolean hasNext() {

        return schemaElementIterator.hasNext();
    }

    /**
     * Returns the next element in the iterator
     *
     * @return the next element in the iterator
     */
    @Override
    public FlexDataField next() {

        int elementLength;

        if (hasNext()) {

            SchemaElement schemaElement = schemaElementIterator.next();

            // The limit is reset on every call because the record iterator and DbcFlexData move
            // the limit of this same buffer. This also keeps stop-bit reads inside the record.
            payload.limit(this.limit);

            elementLength = schemaElement.getLength();

            // A schema length of -1 marks a variable-length field whose length is prefixed in the
            // data.
            if (elementLength == -1) {
                // Variable length field.
                // read the stop bit encoded length of the field which
                // should be at current data position.
                payload.position(currentPosition);
                elementLength = DbcUtil.readStopBitEncodedLength(payload);
                if (elementLength == -1) {
                    payload.limit(payload.capacity());
                    payload.position(payload.capacity());

                    String message = "Error reading variable field length.";
                    log.error(LoggingUtil.sanitize("InvalidDataException: " + message));
                    throw new InvalidDataException(message);
                }
                // set the data position to the first byte of the field.
                currentPosition = payload.position();
            }

            int newPosition = currentPosition + elementLength;
            // A field that ends exactly at the limit is accepted, so the last field may fill the
            // record completely.
            if (newPosition <= this.limit) {
                DbcFlexDataField dbcFlexDataField = new DbcFlexDataField(schemaElement,
                        payload, currentPosition, elementLength);

                // The position advances only after the field is built, so a throw leaves
                // currentPosition where it was.
                currentPosition = newPosition;
                return dbcFlexDataField;
            } else {
                String message = "payload limit reached. limit=" + this.limit + " newPosition=" + newPosition +
                        " element=" + schemaElement.toString();
                log.error(LoggingUtil.sanitize("InvalidDataException: " + message));
                throw new InvalidDataException(message);
            }
        } else {
            throw new NoSuchElementException();
        }
    }

    @Override
    public void remove() {

        throw new UnsupportedOperationException(
                "remove operation is not supported on this iterator");

    }

}
