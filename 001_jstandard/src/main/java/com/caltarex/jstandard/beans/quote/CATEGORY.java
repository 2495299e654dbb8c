package com.caltarex.jstandard.beans.quote;

/**
 * The category of a quote, sent as a one-character code (for example 'B' for a stock).
 */
public enum CATEGORY {
    HEADLINE('V'),
    INDICE('A'),
    STOCK('B'),
    GAINER('U'),
    MESSAGE('1'),
    NALERT('M'),
    DAILY('2'),
    DAILYFUND('3'),
    PING('P'),
    TICK('4'),
    TICKFUND('5'),
    FORWARD('W'),
    CIDR('X'),
    SPREAD('Y'),
    MUTUALFUND('K'),
    MONEYFUND('L'),
    STOCKOPTION('G'),
    FUTURE('H'),
    FUTUREOPTION('I'),
    INFO('Z'),
    BINARYROS('7'),
    PASS('6'),
    NSTOCK('8'),
    ACTION('_'),
    DATASET('D'),
    FILE('F'),
    CURRENCYOPTION('J'),
    NINE('9'),
    WRAPPER('*'),
    MAGICNUM('#'),
    STAT('^'),
    QUESTION('?');

    private final char code;

    CATEGORY(char code) {
        this.code = code;
    }

    /**
     * @return the category with this code, or null for an unlisted one.
     */
    public static CATEGORY find(char code) {
        for (CATEGORY category : values()) {
            if (category.code == code) {
                return category;
            }
        }
        return null;
    }
}
