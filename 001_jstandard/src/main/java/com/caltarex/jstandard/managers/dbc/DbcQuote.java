package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.quote.CATEGORY;
import com.caltarex.jstandard.beans.quote.QUOTEFIELDS;
import com.caltarex.jstandard.beans.quote.Quote;
import com.caltarex.jstandard.beans.quote.SUBCATEGORY;
import com.caltarex.jstandard.jna.util.LRTMessage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A quote read from a native LRT message (framing in {@link LRTMessage}). The message is parsed
 * once into its fields, each kept as tag, format and value, the value decoded by its format:
 * <pre>
 *  1 Character (one byte)     2 Short      6 Integer      7 Long
 *  3 Double (8-byte IEEE 754, little-endian)               10 String      11 String[]
 * </pre>
 * Other formats give a null value. A tag-0 field ends the quote.
 * <p>
 * {@link #getField} reads a {@link QUOTEFIELDS} constant from the first field with its lrtTag(),
 * taking element lrtPart() when that value is a list, and converts it to the constant's type():
 * numbers as they are or from decimal text, a Date from milliseconds since the epoch, a
 * Character, CATEGORY or SUBCATEGORY from the first character, a Boolean true for "put" (any
 * case). Combined exchange records come as lists of text: CIDFIELDDATA "value, size, time,
 * exchange, sequence number, qualifiers", CIDPRICEFIELDDATA "value, time". Values given to
 * {@link #putField} take precedence.
 * <p>
 * Routing tags: 13 the key, 141 the turnaround (int32 or int64; absent for subscription updates),
 * 14 the display key under which a subscription was made, when it differs from the key. The
 * option roots of a stock are the list in tag 494, read through {@link #fieldIterator()}.
 */
public class DbcQuote implements Quote {

    /**
     * When set, routing ignores display keys: updates go to the listeners of the key only.
     */
    public static boolean clientIsUsingDeprecatedGetFields;

    private static final int DOUBLE_FORMAT = 3;
    private static final int KEY_TAG = 13;
    private static final int DISPLAY_KEY_TAG = 14;
    private static final int TURNAROUND_TAG = 141;

    private String symbol;
    private List<FieldItemImpl> fields = Collections.emptyList();
    private final Map<QUOTEFIELDS, Object> putFields = new EnumMap<QUOTEFIELDS, Object>(QUOTEFIELDS.class);

    /**
     * Where a quote routes: the key it is delivered under, the turnaround of the request it
     * answers (null for a subscription update) and the display key to move listeners from.
     */
    static class KeyInfo {
        String key;
        Long turnaround;
        String displayKey;
    }

    /**
     * The index of the next field of an iteration.
     */
    static class Position {
        private int index;

        int get() {
            return index;
        }
    }

    /**
     * One raw field: its LRT tag, format code and decoded value.
     */
    public static class FieldItemImpl {
        private int type;
        private int format;
        private Object value;

        public int getType() {
            return type;
        }

        public int getFormat() {
            return format;
        }

        public Object getValue() {
            return value;
        }
    }

    DbcQuote(String symbol) {
        this.symbol = symbol;
    }

    /**
     * Parses the first length bytes of the message; the array is not kept.
     */
    void setMessage(byte[] message, int length) {
        LRTMessage lrt = new LRTMessage(message, length);
        List<FieldItemImpl> parsed = new ArrayList<FieldItemImpl>();
        if (lrt.moveFirst()) {
            do {
                if (lrt.getType() == 0) {
                    break;
                }
                FieldItemImpl field = new FieldItemImpl();
                field.type = lrt.getType();
                field.format = lrt.getFormat();
                field.value = decode(lrt);
                parsed.add(field);
            } while (lrt.moveNext());
        }
        lrt.release();
        fields = parsed;
    }

    private static Object decode(LRTMessage lrt) {
        switch (lrt.getFormat()) {
            case 1:
                return (char) lrt.getByte();
            case 2:
                return lrt.getWord();
            case DOUBLE_FORMAT:
                return Double.longBitsToDouble(lrt.get64BitLong());
            case 6:
                return lrt.getLong();
            case 7:
                return lrt.get64BitLong();
            case 10:
                return lrt.getString();
            case 11:
                return lrt.getStringArray();
            default:
                return null;
        }
    }

    @Override
    public String getSymbol() {
        return symbol;
    }

    void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public Object getField(QUOTEFIELDS field) {
        if (putFields.containsKey(field)) {
            return putFields.get(field);
        }
        return convert(rawValue(field.lrtTag()), field);
    }

    @Override
    public boolean isFieldNull(QUOTEFIELDS field) {
        return getField(field) == null;
    }

    @Override
    public void putField(QUOTEFIELDS field, Object value) {
        putFields.put(field, value);
    }

    /**
     * @return the raw fields in message order. Every next() returns the same item, refilled.
     */
    public Iterator<FieldItemImpl> fieldIterator() {
        return new DbcQuoteFieldItemIterator<FieldItemImpl>(this, new Position(), new FieldItemImpl());
    }

    boolean hasNext(int index) {
        return index < fields.size();
    }

    Object next(Position position, FieldItemImpl fieldItem) {
        FieldItemImpl field = fields.get(position.index++);
        fieldItem.type = field.type;
        fieldItem.format = field.format;
        fieldItem.value = field.value;
        return fieldItem;
    }

    /**
     * A copy sharing the parsed fields, with its own put values.
     */
    @Override
    public DbcQuote clone() {
        DbcQuote copy = new DbcQuote(symbol);
        copy.fields = fields;
        copy.putFields.putAll(putFields);
        return copy;
    }

    /**
     * Key info with the display key, when the message has one that differs from the key.
     */
    KeyInfo getKeyInfo() {
        KeyInfo keyInfo = getDeprecatedKeyInfo();
        Object displayKey = rawValue(DISPLAY_KEY_TAG);
        if (displayKey != null && !displayKey.toString().equals(keyInfo.key)) {
            keyInfo.displayKey = displayKey.toString();
        }
        return keyInfo;
    }

    /**
     * Key info without a display key; the key falls back to the symbol when tag 13 is missing.
     */
    KeyInfo getDeprecatedKeyInfo() {
        KeyInfo keyInfo = new KeyInfo();
        Object key = rawValue(KEY_TAG);
        keyInfo.key = key == null ? symbol : key.toString();
        Object turnaround = rawValue(TURNAROUND_TAG);
        if (turnaround instanceof Number) {
            keyInfo.turnaround = ((Number) turnaround).longValue();
        }
        return keyInfo;
    }

    private Object rawValue(int tag) {
        for (FieldItemImpl field : fields) {
            if (field.type == tag) {
                return field.value;
            }
        }
        return null;
    }

    private static Object convert(Object value, QUOTEFIELDS field) {
        if (value instanceof String[]) {
            String[] parts = (String[]) value;
            value = field.lrtPart() < parts.length ? parts[field.lrtPart()] : null;
        }
        if (value == null || value.toString().isEmpty()) {
            return null;
        }
        Class<?> type = field.type();
        if (type.isInstance(value)) {
            return value;
        }
        String text = value.toString();
        if (Number.class.isAssignableFrom(type) || type == Date.class) {
            Number number;
            try {
                number = value instanceof Number ? (Number) value : new BigDecimal(text.trim());
            } catch (NumberFormatException e) {
                return null;
            }
            if (type == Double.class) {
                return number.doubleValue();
            } else if (type == Long.class) {
                return number.longValue();
            } else if (type == Integer.class) {
                return number.intValue();
            }
            return new Date(number.longValue());
        } else if (type == Character.class) {
            return text.charAt(0);
        } else if (type == CATEGORY.class) {
            return CATEGORY.find(text.charAt(0));
        } else if (type == SUBCATEGORY.class) {
            return SUBCATEGORY.find(text.charAt(0));
        } else if (type == Boolean.class) {
            return "put".equalsIgnoreCase(text);
        }
        return text;
    }
}
