package com.caltarex.jstandard.beans.marketdepth;

/**
 * Book-by-market-participant entry: a depth entry whose market maker is the participant id.
 */
public class DefaultBookByMarketMakerRecord extends DefaultMarketDepth {
}
