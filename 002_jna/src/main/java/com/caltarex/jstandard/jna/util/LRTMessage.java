package com.caltarex.jstandard.jna.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reader for a tagged (LRT) message as delivered by the native library: a sequence of fields read
 * through a cursor that marks the current field.
 * <p>
 * Wire format (little-endian, no message header; only the first {@code length} bytes count):
 * <pre>
 * field = u16 tag | u16 format | u32 n | n bytes of value
 * </pre>
 * Fields follow each other directly. A field whose value would run past {@code length} ends the
 * message, as do fewer than 8 remaining bytes. The end field (tag 0, format 0, n = 0) is an
 * ordinary field: the cursor can stand on it and {@link #getType()} returns 0.
 * <p>
 * Format codes and how the getters read the value:
 * <pre>
 *  1  byte    n = 1  getByte() (unsigned)
 *  2  int16   n = 2  getWord()
 *  6  int32   n = 4  getLong(); getTurnAround()
 *  7  int64   n = 8  get64BitLong(); getTurnAround()
 * 10  text    n      getString(): UTF-8, up to the first NUL or the end of the value
 * 11  list    n      getStringArray(): UTF-8 elements, each followed by a NUL
 * 71  JSON    n      getJSONOrXMLString(charset): text up to the first NUL or the end
 * </pre>
 * Getters read the field under the cursor and do not check its format; the fixed-width getters
 * read their own width from the start of the value.
 * <p>
 * Tags and formats the callers expect: quotes 1 (category, format 1), 13 and the key tags (10),
 * 141 (6), the list tags 117, 458, 487, 495, 1024-1029, 1062-1068 (11), 0 end; content 141 (6 or
 * 7), 1103 (71), 0 end; news 94, 43, 1073, 141 (6), 1070, 1101, 8 (2), 1102 (7, epoch ms), 96,
 * 11, 1072, 5, 4, 2, 84 (10), 1071 (1).
 */
public class LRTMessage {

    private static final int HEADER_SIZE = 8;

    private ByteBuffer buffer;
    /** Offset of the current field, -1 before the first move. */
    private int current = -1;

    /**
     * Reads data[0..length). The array is not copied, so it must stay unchanged while this
     * message is in use.
     */
    public LRTMessage(byte[] data, int length) {
        buffer = ByteBuffer.wrap(data, 0, length).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Moves to the first field that has this tag and format.
     *
     * @return false, with the cursor unchanged, if there is none.
     */
    public boolean find(short tag, short format) {
        int offset = locate(tag, format);
        if (offset < 0) {
            return false;
        }
        current = offset;
        return true;
    }

    /**
     * Whether a field with this tag and format exists anywhere; the cursor is unchanged.
     */
    public boolean findWithoutMoving(short tag, short format) {
        return locate(tag, format) >= 0;
    }

    /**
     * @return false, with the cursor unchanged, if the message has no field.
     */
    public boolean moveFirst() {
        return moveTo(0);
    }

    /**
     * Moves to the field after the current one (to the first one before any move).
     *
     * @return false, with the cursor still on the current field, if there is none.
     */
    public boolean moveNext() {
        return moveTo(current < 0 ? 0 : next(current));
    }

    /** @return the tag of the current field. */
    public int getType() {
        return buffer.getShort(current) & 0xFFFF;
    }

    /** @return the format code of the current field. */
    public int getFormat() {
        return buffer.getShort(current + 2) & 0xFFFF;
    }

    public int getByte() {
        return buffer.get(current + HEADER_SIZE) & 0xFF;
    }

    public short getWord() {
        return buffer.getShort(current + HEADER_SIZE);
    }

    public int getLong() {
        return buffer.getInt(current + HEADER_SIZE);
    }

    public long get64BitLong() {
        return buffer.getLong(current + HEADER_SIZE);
    }

    /**
     * @return the value as int64 when it is 8 bytes long, otherwise as int32.
     */
    public Long getTurnAround() {
        return valueLength(current) == 8 ? get64BitLong() : getLong();
    }

    public String getString() {
        return text(StandardCharsets.UTF_8);
    }

    public String getJSONOrXMLString(Charset charset) {
        return text(charset);
    }

    /**
     * @return the NUL-terminated elements of the value; a last element without its NUL counts too.
     */
    public String[] getStringArray() {
        List<String> strings = new ArrayList<String>();
        int start = current + HEADER_SIZE;
        int end = start + valueLength(current);
        for (int i = start; i < end; i++) {
            if (buffer.get(i) == 0) {
                strings.add(decode(start, i, StandardCharsets.UTF_8));
                start = i + 1;
            }
        }
        if (start < end) {
            strings.add(decode(start, end, StandardCharsets.UTF_8));
        }
        return strings.toArray(new String[0]);
    }

    /**
     * Drops the reference to the data; the message cannot be read afterwards.
     */
    public void release() {
        buffer = null;
        current = -1;
    }

    private boolean moveTo(int offset) {
        if (!exists(offset)) {
            return false;
        }
        current = offset;
        return true;
    }

    private int locate(short tag, short format) {
        for (int offset = 0; exists(offset); offset = next(offset)) {
            if (buffer.getShort(offset) == tag && buffer.getShort(offset + 2) == format) {
                return offset;
            }
        }
        return -1;
    }

    /** Whether a complete field starts at this offset. */
    private boolean exists(int offset) {
        int limit = buffer.limit();
        if (offset + HEADER_SIZE > limit) {
            return false;
        }
        int n = valueLength(offset);
        return n >= 0 && n <= limit - offset - HEADER_SIZE;
    }

    private int next(int offset) {
        return offset + HEADER_SIZE + valueLength(offset);
    }

    private int valueLength(int offset) {
        return buffer.getInt(offset + 4);
    }

    private String text(Charset charset) {
        int start = current + HEADER_SIZE;
        int end = start + valueLength(current);
        int i = start;
        while (i < end && buffer.get(i) != 0) {
            i++;
        }
        return decode(start, i, charset);
    }

    private String decode(int from, int to, Charset charset) {
        return new String(buffer.array(), from, to - from, charset);
    }
}
