package com.caltarex.jstandard.beans.tick;

/**
 * A quote with condition ids: the price and volume qualifiers of the bid and the ask.
 */
public interface QuoteTickRecordCID extends QuoteTickRecord {

    short[] getBidQualifiers();

    void setBidQualifiers(short[] qualifiers);

    short[] getBidVolumeQualifiers();

    void setBidVolumeQualifiers(short[] qualifiers);

    short[] getAskQualifiers();

    void setAskQualifiers(short[] qualifiers);

    short[] getAskVolumeQualifiers();

    void setAskVolumeQualifiers(short[] qualifiers);
}
