package com.caltarex.jstandard.beans.tick;

/**
 * The adjustment applied to the prices and sizes of bars: prices are multiplied by the price
 * ratio and shifted by the price offset, sizes are multiplied by the size ratio.
 */
public interface PriceVolumeAdjustmentRecord {

    Double getPriceRatio();

    Double getPriceOffset();

    Double getSizeRatio();
}
