package com.caltarex.jstandard.beans.tick;

import java.util.Date;

/**
 * A tick record with condition ids: it adds the exchange time, the line id, the sequence series
 * and the sequence number.
 *
 * @param <T> the type of the value.
 */
public interface HistoricalTickRecordCID<T> extends HistoricalTickRecord<T> {

    Date getExchangeTime();

    void setExchangeTime(Date exchangeTime);

    int getLineId();

    void setLineId(int lineId);

    int getSequenceSeries();

    void setSequenceSeries(int sequenceSeries);

    long getSequenceNumber();

    void setSequenceNumber(long sequenceNumber);
}
