package com.caltarex.jstandard.beans.tick;

/**
 * A trade with condition ids: the volume-weighted average price and the trade and volume
 * qualifiers.
 */
public interface TradeTickRecordCID extends TradeTickRecord {

    Double getVolumeWeightedAveragePrice();

    void setVolumeWeightedAveragePrice(Double price);

    short[] getQualifiers();

    void setQualifiers(short[] qualifiers);

    short[] getVolumeQualifiers();

    void setVolumeQualifiers(short[] qualifiers);
}
