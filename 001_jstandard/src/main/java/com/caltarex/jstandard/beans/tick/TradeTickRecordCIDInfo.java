package com.caltarex.jstandard.beans.tick;

/**
 * The value of an INFO tick: the exchange, price and volume of a trade and the sequence number of
 * the record before it. Info records carry no cumulative volume.
 */
public interface TradeTickRecordCIDInfo extends TradeTickRecord {

    long getPrevSequenceNumber();

    void setPrevSequenceNumber(long prevSequenceNumber);
}
