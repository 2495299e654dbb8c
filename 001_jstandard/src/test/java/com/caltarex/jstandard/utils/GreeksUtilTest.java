/*
 * Checks GreeksUtil's Black-Scholes, binomial and input validation for an at-the-money, one-year
 * call. The Black-Scholes value and delta are pinned to four decimals, and implied volatility must
 * recover the 20 % input. A 500-step European binomial tree must land within 0.01 of the closed
 * form, and a negative strike must be refused with INVALID_INPUT.
 */
package com.caltarex.jstandard.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.caltarex.jstandard.exception.ErrorCodes;
import com.caltarex.jstandard.exception.GreeksException;
import com.caltarex.jstandard.utils.GreeksUtil.OPT_ANALYTICS_REQUEST_TYPE;
import com.caltarex.jstandard.utils.GreeksUtil.OPTION_STYLE;
import com.caltarex.jstandard.utils.GreeksUtil.PUT_CALL_INDICATOR;

/**
 * Option analytics through the native stand-in, against figures computed by hand for S = K = 100,
 * r = 5 %, sigma = 20 %, one year (365 days), no carry.
 */
public class GreeksUtilTest {

    /**
     * Only the request type and the two option quotes vary; all other inputs are fixed to the
     * figures in the class comment.
     */
    private static double blackScholes(OPT_ANALYTICS_REQUEST_TYPE type, double optionBid, double optionAsk) throws GreeksException {
        return GreeksUtil.calculateOptionBlackScholes(type, 99.9, 100.1, 100, optionBid, optionAsk, 0.05, 0, 100, 0.2, 365,
                PUT_CALL_INDICATOR.CALL, GreeksUtil.BID_ASK_FLAGS.NO_FLAG.getCode());
    }

    @Test
    public void blackScholesValueGreekAndImpliedVolatility() throws GreeksException {
        // With d1 = (0.05 + 0.02) / 0.2 = 0.35 and d2 = 0.15, the value is 100·N(0.35) −
        // 100·e^−0.05·N(0.15) ≈ 63.683 − 53.232 = 10.451. Delta is N(d1) ≈ 0.6368.
        assertEquals(10.4506, blackScholes(OPT_ANALYTICS_REQUEST_TYPE.THEORETICAL_VALUE, 0, 0), 1e-4);
        assertEquals(0.6368, blackScholes(OPT_ANALYTICS_REQUEST_TYPE.DELTA, 0, 0), 1e-4);
        // Feeding the theoretical value in as both option bid and ask makes the implied-volatility
        // request invert that price back to sigma 0.2.
        assertEquals(0.2, blackScholes(OPT_ANALYTICS_REQUEST_TYPE.IMPLIED_VOLATILITY, 10.4506, 10.4506), 1e-4);
    }

    @Test
    public void europeanBinomialConvergesToBlackScholes() throws GreeksException {
        double binomial = GreeksUtil.calculateOptionBinomial(OPT_ANALYTICS_REQUEST_TYPE.THEORETICAL_VALUE, 100, 100, 0.05, 100, 0.2,
                365, 500, PUT_CALL_INDICATOR.CALL, OPTION_STYLE.EUROPEAN, 0, null);
        // A 500-step tree only approaches the closed form, so the tolerance is 0.01 rather than
        // 1e-4.
        assertEquals(10.4506, binomial, 0.01);
    }

    @Test
    public void invalidInputIsRefused() {
        try {
            // Every other input is valid here, so the refusal and its INVALID_INPUT code come from
            // the negative strike alone.
            GreeksUtil.calculateOptionBlackScholes(OPT_ANALYTICS_REQUEST_TYPE.THEORETICAL_VALUE, 100, 100, 100, 0, 0, 0.05, 0, -1, 0.2, 365,
                    PUT_CALL_INDICATOR.CALL, 0);
            fail("a negative strike is refused");
        } catch (GreeksException expected) {
            assertEquals(ErrorCodes.GREEKS_ERROR_CODES.INVALID_INPUT, expected.getErrorCode());
        }
    }
}
