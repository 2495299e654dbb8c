package com.caltarex.jstandard.jna.beans;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * @struct CidPriceFieldData
 * @brief Exchange-specific price field.
 *
 * CidPriceFieldData is similar to CidFieldData but without the m_size and m_exg fields.
 */
public class CidPriceFieldData {
    /**
     * Unlike in CidFieldData, m_sequence comes first here. size is the native length, kept by hand
     * rather than derived from these fields.
     */
    public long m_sequence;
    public double m_value;                      /**< value */
    public int m_time;
    public short m_lineid;
    public byte m_series;
    public byte m_flags;
    public short[] m_qual = new short[4];

    /** Record size in bytes as used by the native layout. */
    public final static short size = 24;

    @Override
    public String toString() {
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);

        tsb.append("m_sequence", m_sequence);
        tsb.append("m_value", m_value);
        tsb.append("m_time", m_time);
        tsb.append("m_lineid", m_lineid);
        tsb.append("m_series", m_series);
        tsb.append("m_flags", m_flags);
        tsb.append("m_qual", m_qual);

        return tsb.toString();
    }
}
