package com.caltarex.jstandard.managers.dbc;

import java.nio.charset.Charset;
import java.util.Date;

/**
 * Static helpers shared by the DBC managers: decoding of native buffers, dates, and the request
 * and option strings sent to the native library.
 */
final class DbcUtil
{
    private DbcUtil()
    {
    }

    /**
     * Decodes a NUL-terminated native text: the bytes up to the first NUL (or the end), trimmed.
     */
    public static String getStringFromBytesAndTrim(byte[] bytes)
    {
        return getStringFromBytesAndTrim(bytes, true);
    }

    /**
     * Decodes the bytes up to the first NUL (or the end); trims the text when trim is true.
     */
    public static String getStringFromBytesAndTrim(byte[] bytes, boolean trim)
    {
        if( bytes == null )
        {
            return null;
        }
        final String text = convertBufferToString( bytes, bytes.length );
        return trim ? text.trim( ) : text;
    }

    /**
     * Decodes the first len bytes of a native buffer, stopping at the first NUL.
     */
    public static String convertBufferToString(byte[] buffer, int len)
    {
        final int limit = Math.max( 0, Math.min( len, buffer.length ) );
        int end = 0;
        while( end < limit && buffer[end] != 0 )
        {
            end++;
        }
        return new String( buffer, 0, end, Charset.defaultCharset( ) );
    }

    /**
     * Converts a native time, in seconds since the epoch, to a date.
     */
    public static Date convertIntegerToDate(long seconds)
    {
        return new Date( seconds * 1000L );
    }
}
