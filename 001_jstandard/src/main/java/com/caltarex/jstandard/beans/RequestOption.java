package com.caltarex.jstandard.beans;

/**
 * An option of a request; its value is what is sent.
 */
public interface RequestOption<T> {

    T getValue();

    /**
     * The comparisons of a range option, sent as their text before the value (e.g. PRICE=&gt;10).
     */
    enum OPERATORS {
        EQUAL("="),
        NOT_EQUAL("!="),
        GREATER(">"),
        GREATER_OR_EQUAL(">="),
        LESS("<"),
        LESS_OR_EQUAL("<=");

        private final String text;

        OPERATORS(String text) {
            this.text = text;
        }

        public String asString() {
            return text;
        }
    }
}
