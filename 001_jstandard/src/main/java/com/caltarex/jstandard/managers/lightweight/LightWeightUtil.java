package com.caltarex.jstandard.managers.lightweight;

import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.beans.quote.CATEGORY;
import com.caltarex.jstandard.beans.quote.QUOTEFIELDS;
import com.caltarex.jstandard.beans.quote.SUBCATEGORY;
import com.caltarex.jstandard.utils.LoggingUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Helper class for the quote conversion
 *
 */
abstract class LightWeightUtil {

    private static final Log log = LogFactory.getLog(LightWeightUtil.class);
    private static final String HTTPS = "https://";
    private static final String COLON = ":";
    private static final String SLASH = "/";

    /**
     * Converts the values of the quote from the network to their real Java values
     *
     * @param value the value to convert
     * @param quoteField the QUOTEFIELDS object containing the Class type to convert to
     * @return the new value in its real Java type
     */
    protected static Object convert(String value, QUOTEFIELDS quoteField) {

        // The branch is chosen by the Class reported by QUOTEFIELDS.type(). Each numeric branch
        // turns a malformed value into null instead of throwing. Any type not listed here is
        // passed through as the raw String.
        if (quoteField.type().equals(Integer.class)) {
            try {
                return Integer.valueOf(value);
            } catch (NumberFormatException e) {
                return null;
            }
        } else if (quoteField.type().equals(Double.class)) {
            try {
                return Double.valueOf(value);
            } catch (NumberFormatException e) {
                return null;
            }
        } else if (quoteField.type().equals(Boolean.class)) {
            // Boolean.valueOf does not throw. Anything other than "true" in any case, including
            // null, gives false.
            try {
                return Boolean.valueOf(value);
            } catch (NumberFormatException e) {
                return null;
            }
        } else if (quoteField.type().equals(Character.class)) {
            try {
                // An empty value comes back as the empty String rather than a Character. A null
                // value throws inside the try and yields null. Longer values keep only their first
                // character.
                if (value.length() <= 0) {
                    return value;
                }
                return value.charAt(0);
            } catch (Exception e) {
                return null;
            }
        } else if (quoteField.type().equals(Long.class)) {
            try {
                return Long.valueOf(value);
            } catch (NumberFormatException e) {
                return null;
            }
        } else if (quoteField.type().equals(CATEGORY.class)) {
            return convertCategory(value);
        } else if (quoteField.type().equals(SUBCATEGORY.class)) {
            return convertSubCategory(value);
        } else if (quoteField.type().equals(Date.class)) {
            return convertDate(value);
        } else {
            return value;
        }
    }

    /**
     * Converts the date value from a string to a date value
     *
     * @param value String. The String value of the quote represented in MM/dd/yy HH:mm:ss Format (GMT)
     * @return the date representation.  Null is returned if the parsing is unsuccessful.
     */
    protected static Date convertDate(String value) {
        Date converted;
        try {
            // SimpleDateFormat is not thread-safe, so a new instance per call keeps threads from
            // sharing one. The text is read as GMT whatever the host's zone, and "yy" places the
            // year within 80 years before and 20 years after the present.
            DateFormat dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            converted = dateFormat.parse(value);
        } catch (ParseException e) {
            converted = null;
        }
        return converted;
    }


    /**
     * Convert the representation of the volume as a string to a long value
     *
     * @param shares String. The String representation of the volume field
     * @return the long representation of the string
     */
    protected static long convertShares(String shares) {
        long sharesValue = 0L;

        // Each suffix applies its own scale. For example, "1.5B" gives 1500000, "2M" gives 2000,
        // "750K" gives 750, and a bare "1234.9" gives 1234 because longValue() truncates the
        // fraction. Text that is not numeric once the suffix is removed throws
        // NumberFormatException, and a null argument throws NullPointerException.
        if (shares.endsWith("B")) {
            String billionShares = shares.substring(0,
                    shares.length() - 1);
            sharesValue = Double.valueOf(
                    Double.valueOf(billionShares) * 1000000).longValue();
        } else if (shares.endsWith("M")) {
            String millionShares = shares.substring(0,
                    shares.length() - 1);
            sharesValue = Double.valueOf(
                    Double.valueOf(millionShares) * 1000).longValue();
        } else if (shares.endsWith("K")) {
            String thousandShares = shares.substring(0,
                    shares.length() - 1);
            sharesValue = Double.valueOf(thousandShares).longValue();
        } else {
            sharesValue = Double.valueOf(shares).longValue();
        }
        return sharesValue;
    }

    /**
     * Convert an expiration date from the representation of MM/dd/yy HH:mm:ss time stamp to yyyyMMdd format
     *
     * @param dateString String. The String representation of the date in MM/dd/yy HH:mm:ss time
     *                   stamp.
     * @return the String representation of yyyyMMdd format.  Null is returned if the parsing is unsuccessful
     */
    protected static String convertExpirationDate(String dateString) {
        String convertedDate;
        SimpleDateFormat inFormat;
        SimpleDateFormat outFormat;
        try {
            // Both formats are pinned to GMT, so the printed day is the GMT day of the parsed time
            // and cannot shift with the host's zone. Unparseable input gives null.
            inFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
            inFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            outFormat = new SimpleDateFormat("yyyyMMdd");
            outFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            convertedDate = outFormat.format(inFormat.parse(dateString));
        } catch (ParseException e) {
            convertedDate = null;
        }
        return convertedDate;
    }

    /**
     * Converts the category of the quote from the network to the CATEGORY type
     *
     * @param cat String the String representation of the category type
     * @return the CATEGORY representation of the String value
     */
    protected static CATEGORY convertCategory(String cat) {
        CATEGORY category = null;

        // Only the first character decides the category. A null argument or an unlisted character
        // returns null, and an empty string throws StringIndexOutOfBoundsException from charAt.
        if (cat != null) {
            char c = cat.charAt(0);
            switch (c) {
                case 'V':
                    category = CATEGORY.HEADLINE;
                    break;
                case 'A':
                    category = CATEGORY.INDICE;
                    break;
                case 'B':
                    category = CATEGORY.STOCK;
                    break;
                case 'U':
                    category = CATEGORY.GAINER;
                    break;
                case '1':
                    category = CATEGORY.MESSAGE;
                    break;
                case 'M':
                    category = CATEGORY.NALERT;
                    break;
                case '2':
                    category = CATEGORY.DAILY;
                    break;
                case '3':
                    category = CATEGORY.DAILYFUND;
                    break;
                case 'P':
                    category = CATEGORY.PING;
                    break;
                case '4':
                    category = CATEGORY.TICK;
                    break;
                case '5':
                    category = CATEGORY.TICKFUND;
                    break;
                case 'W':
                    category = CATEGORY.FORWARD;
                    break;
                case 'X':
                    category = CATEGORY.CIDR;
                    break;
                case 'Y':
                    category = CATEGORY.SPREAD;
                    break;
                case 'K':
                    category = CATEGORY.MUTUALFUND;
                    break;
                case 'L':
                    category = CATEGORY.MONEYFUND;
                    break;
                case 'G':
                    category = CATEGORY.STOCKOPTION;
                    break;
                case 'H':
                    category = CATEGORY.FUTURE;
                    break;
                case 'I':
                    category = CATEGORY.FUTUREOPTION;
                    break;
                case 'Z':
                    category = CATEGORY.INFO;
                    break;
                case '7':
                    category = CATEGORY.BINARYROS;
                    break;
                case '6':
                    category = CATEGORY.PASS;
                    break;
                case '8':
                    category = CATEGORY.NSTOCK;
                    break;
                case '_':
                    category = CATEGORY.ACTION;
                    break;
                case 'D':
                    category = CATEGORY.DATASET;
                    break;
                case 'F':
                    category = CATEGORY.FILE;
                    break;
                case 'J':
                    category = CATEGORY.CURRENCYOPTION;
                    break;
                case '9':
                    category = CATEGORY.NINE;
                    break;
                case '*':
                    category = CATEGORY.WRAPPER;
                    break;
                case '#':
                    category = CATEGORY.MAGICNUM;
                    break;
                case '^':
                    category = CATEGORY.STAT;
                    break;
                case '?':
                    category = CATEGORY.QUESTION;
                    break;
            }
        }

        return category;
    }

    /**
     * Converts the sub-category of the quote from the network to the SUBCATEGORY type
     *
     * @param subCat String the String representation of the sub-category type
     * @return the SUBCATEGORY representation of the String value
     */
    protected static SUBCATEGORY convertSubCategory(String subCat) {
        SUBCATEGORY subCategory = null;

        // This follows the same rules as convertCategory: only the first character counts, and
        // null or an unlisted character gives null. A letter can mean something different in this
        // table, for example 'G'.
        if (subCat != null) {
            char s = subCat.charAt(0);
            switch (s) {
                case 'C':
                    subCategory = SUBCATEGORY.CASHENERGY;
                    break;
                case 'F':
                    subCategory = SUBCATEGORY.FX;
                    break;
                case 'X':
                    subCategory = SUBCATEGORY.FUNDAMENTAL;
                    break;
                case 'H':
                    subCategory = SUBCATEGORY.FUTURE;
                    break;
                case 'I':
                    subCategory = SUBCATEGORY.FUTUREOPTION;
                    break;
                case 'J':
                    subCategory = SUBCATEGORY.CURRENCYOPTION;
                    break;
                case 'G':
                    subCategory = SUBCATEGORY.GB;
                    break;
                case 'Y':
                    subCategory = SUBCATEGORY.BOND;
                    break;
                case 'K':
                    subCategory = SUBCATEGORY.HK;
                    break;
                case 'Z':
                    subCategory = SUBCATEGORY.INTERNATIONAL;
                    break;
            }
        }
        return subCategory;
    }

    // Create full location (protocol + host + port if available + resource location)
    protected static String createResourceLocation(ConnectionSettings connectionSettings, LightWeightResourceManager.SERVICE service) {
        StringBuilder resourceLocation = new StringBuilder();
        resourceLocation.append(HTTPS);
        resourceLocation.append(connectionSettings.getHost());

        // add port if available
        if (connectionSettings.getPort() > 0) {
            resourceLocation.append(COLON);
            resourceLocation.append(connectionSettings.getPort());
        }
        // The result is the scheme, the host as given, an optional colon and port, then a slash
        // and the service location.
        resourceLocation.append(SLASH).append(service.getLocation());

        // This guard skips building the sanitized string when trace logging is off.
        if (log.isTraceEnabled())
            log.trace(LoggingUtil.sanitize("Resource Location: " + resourceLocation.toString()));

        return resourceLocation.toString();
    }

    // URL-encodes each symbol as ISO-8859-1 and joins them with commas
    protected static String createEncodedSymbolsString(String[] symbols) throws UnsupportedEncodingException {
        // Encoded symbols keep their input positions, and null symbols stay null. StringUtils.join
        // writes a null as empty, so {"A", null, "B"} becomes "A,,B", and an empty array gives an
        // empty string. ISO-8859-1 is a charset every Java runtime must support, and URLEncoder
        // turns a space into '+'.
        String[] encodedSymbols = new String[symbols.length];
        for (int i = 0; i < symbols.length; i++) {
            String symbol = symbols[i];
            if (symbol != null) {
                encodedSymbols[i] = URLEncoder.encode(symbol, "ISO-8859-1");
            }
        }
        return StringUtils.join(encodedSymbols, ',');
    }
}
