package com.caltarex.jstandard.beans;

/**
 * Base of the request options that hold one value. The subclasses implement their own
 * {@link RequestOption} and build the sent text, a <code>KEY=value</code> fragment, with the helpers
 * below.
 */
public abstract class AbstractTypeRequestOption<E> {

    protected E option;

    protected AbstractTypeRequestOption(E option) {
        this.option = option;
    }

    /**
     * @return <code>KEY=1</code> for true, <code>KEY=0</code> for false, and an empty string for null.
     */
    protected String getBooleanString(Boolean value, String key) {
        if (value == null) {
            return "";
        }
        return key + "=" + (value ? "1" : "0");
    }

    /**
     * @return <code>KEY=number</code>, or an empty string for null.
     */
    protected String getNumberString(Number value, String key) {
        if (value == null) {
            return "";
        }
        return key + "=" + value;
    }
}
