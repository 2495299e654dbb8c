package com.caltarex.jstandard.beans.quote;

/**
 * The fields of one instrument's quote, read by {@link QUOTEFIELDS} constant. A field's value has
 * the Java type its constant's type() names.
 */
public interface Quote {

    String getSymbol();

    /**
     * @return true when the quote has no value for the field.
     */
    boolean isFieldNull(QUOTEFIELDS field);

    /**
     * @return the field's value, or null when the quote has none.
     */
    Object getField(QUOTEFIELDS field);

    /**
     * Sets the field's value, replacing any earlier one.
     */
    void putField(QUOTEFIELDS field, Object value);
}
