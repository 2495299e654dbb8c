/*
 * Extends the default historical tick record with one integer time offset, which takes part in
 * equality, hashing and the multi-line text form alongside the fields the parent class handles.
 */
package com.caltarex.jstandard.beans.tick;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class PartialHistoricalTickRecordCID<T> extends DefaultHistoricalTickRecordCID<T> implements HistoricalTickRecordCID<T> {
    private int timeOffset;

    public PartialHistoricalTickRecordCID() {
        super();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Starts from the parent hash so that records equal by the parent's rules still differ by
        // offset; with a parent hash of 10 and an offset of 5 the result is 31 * 10 + 5 = 315.
        int result = super.hashCode();
        result = prime * result + timeOffset;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        if (!(obj instanceof PartialHistoricalTickRecordCID)) {
            return false;
        }
        PartialHistoricalTickRecordCID other = (PartialHistoricalTickRecordCID) obj;
        if (timeOffset != other.timeOffset) {
            return false;
        }
        return true;
    }

    /**
     * @param timeOffset the timeOffset to set
     */
    public void setTimeOffset(int timeOffset) {
        this.timeOffset = timeOffset;
    }

    public int getTimeOffset() {
        return timeOffset;
    }

    @Override
    public String toString() {
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
        tsb.append("timeOffset", timeOffset);
        tsb.append(super.toString());
        return tsb.toString();
    }
}
