package com.caltarex.jstandard.managers.lightweight;

import com.caltarex.jstandard.beans.quote.FIELDFORMAT;
import com.caltarex.jstandard.beans.quote.QUOTEFIELDS;
import com.caltarex.jstandard.beans.quote.Quote;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * A quote snapshot read from the quote service's XML. Each field is held twice: under its
 * QUOTEFIELDS constant as the converted Java value, and under its LRT field number with the
 * FIELDFORMAT a native quote carries it in. A CIDFIELDDATA or CIDPRICEFIELDDATA entry has the four
 * parts of {@link LightWeightQuoteManager.CIDFIELDS} (value, size, time, exchange), so the price,
 * size, time and exchange of a bid, ask or trade share one entry; other entries have one part.
 */
class LightWeightQuote implements Quote {
    private String symbol;
    private final Map<QUOTEFIELDS, Object> fields = new EnumMap<QUOTEFIELDS, Object>(QUOTEFIELDS.class);
    private final Map<Short, LrtField> lrtFields = new HashMap<Short, LrtField>();

    /**
     * One LRT-numbered entry: its format and its parts.
     */
    static class LrtField {
        private final FIELDFORMAT format;
        private final Object[] parts;

        LrtField(FIELDFORMAT format, int partCount) {
            this.format = format;
            this.parts = new Object[partCount];
        }
    }

    public LightWeightQuote(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public Object getField(QUOTEFIELDS field) {
        return fields.get(field);
    }

    /**
     * True when the field was never set or was set to null (a value that failed to convert).
     */
    @Override
    public boolean isFieldNull(QUOTEFIELDS field) {
        return fields.get(field) == null;
    }

    @Override
    public void putField(QUOTEFIELDS field, Object value) {
        fields.put(field, value);
    }

    /**
     * Stores the converted value of a field; a later value replaces an earlier one.
     */
    public void addField(QUOTEFIELDS field, Object value) {
        putField(field, value);
    }

    /**
     * Stores a one-part LRT entry, replacing any earlier entry with that number.
     */
    public void addField(short id, FIELDFORMAT format, Object value) {
        LrtField lrtField = new LrtField(format, 1);
        lrtField.parts[0] = value;
        lrtFields.put(id, lrtField);
    }

    /**
     * Fills one part of a combined LRT entry, creating the entry on its first part.
     */
    public void addField(short id, FIELDFORMAT format, Object value, LightWeightQuoteManager.CIDFIELDS part) {
        LrtField lrtField = lrtFields.get(id);
        if (lrtField == null || lrtField.parts.length == 1) {
            lrtField = new LrtField(format, LightWeightQuoteManager.CIDFIELDS.values().length);
            lrtFields.put(id, lrtField);
        }
        lrtField.parts[part.ordinal()] = value;
    }
}
