/*
 * Holds one record's fields as plain public members and prints them through ToStringBuilder in
 * multi-line style; it is not a JNA Structure, and nothing here fills its fields.
 */
package com.caltarex.jstandard.jna.beans;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class CidData {
    public long m_sequence;
    public int m_lineid;
    public short m_series;
    public short m_flags;
    public int m_beacon;
    public int m_exgtime;
    /**
     * Each instance gets its own four-element array, which stays zero-filled until set.
     */
    public short[] m_secqual = new short[4];

    /** Record size in bytes as used by the native layout. */
    public final static short size = 20;

    @Override
    public String toString() {
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);

        tsb.append("m_sequence", m_sequence);
        tsb.append("m_lineid", m_lineid);
        tsb.append("m_series", m_series);
        tsb.append("m_flags", m_flags);
        tsb.append("m_beacon", m_beacon);
        tsb.append("m_exgtime", m_exgtime);
        // ToStringBuilder prints the array's elements, not its identity hash.
        tsb.append("m_secqual", m_secqual);

        return tsb.toString();
    }
}
