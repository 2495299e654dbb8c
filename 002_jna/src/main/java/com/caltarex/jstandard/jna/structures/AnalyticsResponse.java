package com.caltarex.jstandard.jna.structures;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Parser of an analytics response (message type 96). Little-endian layout:
 * <pre>
 * offset 0   int64 turnaround    turnaround passed with the request, returned unchanged
 * offset 8   int32 formatType    1 = JSON
 * offset 12  int32 length        number of text bytes that follow
 * offset 16  char  text[length]  UTF-8 response text, no terminator
 * </pre>
 * Text bytes that would run past the message length are not read; a message shorter than 16
 * bytes has no text.
 */
public class AnalyticsResponse {
    private static final int HEADER_SIZE = 16;

    private final long turnaround;
    private final int queryFormatType;
    private final String response;

    /**
     * @param buf     the message buffer (at least 12 bytes)
     * @param nLength the message length within buf (at least 12)
     */
    public AnalyticsResponse(byte[] buf, int nLength) {
        int end = Math.min(nLength, buf.length);
        ByteBuffer bb = ByteBuffer.wrap(buf, 0, end).order(ByteOrder.LITTLE_ENDIAN);
        turnaround = bb.getLong(0);
        queryFormatType = bb.getInt(8);
        if (end >= HEADER_SIZE) {
            int length = Math.max(0, Math.min(bb.getInt(12), end - HEADER_SIZE));
            response = new String(buf, HEADER_SIZE, length, StandardCharsets.UTF_8);
        } else {
            response = null;
        }
    }

    public long getTurnaround() {
        return turnaround;
    }

    public int getQueryFormatType() {
        return queryFormatType;
    }

    public String getResponse() {
        return response;
    }
}
