/*
 * Escapes log text Java-style, so a newline is logged as backslash-n.
 */
package com.caltarex.jstandard.utils;

import org.apache.commons.lang3.StringEscapeUtils;

public class LoggingUtil {
    public static String sanitize (String message) {
        return StringEscapeUtils.escapeJava(message);
    }
}
