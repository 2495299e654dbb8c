package com.caltarex.jstandard.jna.beans;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * @struct CidFieldData
 * @brief Exchange message field carrying a value, size and time.
 */
public class CidFieldData {
    /**
     * The Java field types need not match the native widths. size is the native record length and
     * must be changed by hand if that layout changes.
     */
    public double m_value;
    public double m_size;
    public int m_time;
    public long m_sequence;
    public short m_lineid;
    public byte m_series;
    public byte m_flags;
    public short[] m_qual = new short[4];
    /**
     * This is fixed at four bytes; toString prints the raw bytes, not text.
     */
    public byte[] m_exg = new byte[4];          /**< Exchange code */

    /** Record size in bytes as used by the native layout. */
    public final static short size = 36;

    @Override
    public String toString() {
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);

        tsb.append("m_value", m_value);
        tsb.append("m_size", m_size);
        tsb.append("m_time", m_time);
        tsb.append("m_sequence", m_sequence);
        tsb.append("m_lineid", m_lineid);
        tsb.append("m_series", m_series);
        tsb.append("m_flags", m_flags);
        tsb.append("m_qual", m_qual);
        tsb.append("m_exg", m_exg);

        return tsb.toString();
    }
}
