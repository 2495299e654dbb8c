package com.caltarex.jstandard.beans.quote;

/**
 * The sub-category of a quote, sent as a one-character code (for example 'F' for foreign
 * exchange). A code can mean something else here than in {@link CATEGORY}.
 */
public enum SUBCATEGORY {
    CASHENERGY('C'),
    FX('F'),
    FUNDAMENTAL('X'),
    FUTURE('H'),
    FUTUREOPTION('I'),
    CURRENCYOPTION('J'),
    GB('G'),
    BOND('Y'),
    HK('K'),
    INTERNATIONAL('Z');

    private final char code;

    SUBCATEGORY(char code) {
        this.code = code;
    }

    /**
     * @return the sub-category with this code, or null for an unlisted one.
     */
    public static SUBCATEGORY find(char code) {
        for (SUBCATEGORY subCategory : values()) {
            if (subCategory.code == code) {
                return subCategory;
            }
        }
        return null;
    }
}
