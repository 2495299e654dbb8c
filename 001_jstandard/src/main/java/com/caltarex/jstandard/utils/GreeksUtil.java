package com.caltarex.jstandard.utils;

import com.caltarex.jstandard.exception.ErrorCodes;
import com.caltarex.jstandard.exception.GreeksException;
import com.caltarex.jstandard.jna.DbcAPI;
import com.caltarex.jstandard.jna.structures.DbcOptAnalyticsDataStructure;
import com.caltarex.jstandard.jna.structures.DbcOptBinomialDataStructure;
import com.caltarex.jstandard.jna.structures.DbcVolatilityDataStructure;
import com.caltarex.jstandard.jna.structures.DividendDataStructure;
import com.caltarex.jstandard.jna.structures.VolOptDataStructure;
import com.sun.jna.ptr.DoubleByReference;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The util that exposes dll calls for the Options Analytics (Greek API )
 */
public final class GreeksUtil {
    private static final Log log = LogFactory.getLog(GreeksUtil.class);

    public enum ANALYTICS_PRICING_MODEL {
        BLACK_SCHOLES, BINOMIAL
    }

    public enum BID_ASK_FLAGS {
        /**
         * The code is passed as an int to the native library, so these numbers must match the
         * values it expects.
         */
        NO_FLAG(0), USE_BID_FLAG(1), USE_ASK_FLAG(2);
        private int code;

        public int getCode() {
            return code;
        }

        BID_ASK_FLAGS(int code) {
            this.code = code;
        }
    }

    public enum PUT_CALL_INDICATOR {
        /**
         * The char is cast to a byte for the native structures, so 'c' and 'p' must stay as the
         * library expects.
         */
        CALL('c'), PUT('p');
        private char code;

        public char getCode() {
            return code;
        }

        PUT_CALL_INDICATOR(char code) {
            this.code = code;
        }
    }

    public enum OPTION_STYLE {
        /**
         * Like the put/call codes, 'E' and 'A' are cast to a byte and read by the native side.
         */
        EUROPEAN('E'), AMERICAN('A');
        private char code;

        public char getCode() {
            return code;
        }

        OPTION_STYLE(char code) {
            this.code = code;
        }
    }

    /**
     * Each code is the request id sent as the first argument of the native analyze calls.
     * Reordering the constants is harmless, but changing a number changes which analytic is
     * computed.
     */
    public enum OPT_ANALYTICS_REQUEST_TYPE {
        THEORETICAL_VALUE(1), IMPLIED_VOLATILITY(2), DELTA(3), GAMMA(4), THETA(5), VEGA(6), RHO(7), INTRINSIC_VALUE(8), PREMIUM(9), EDGE(10);
        private int code;

        public int getCode() {
            return code;
        }

        OPT_ANALYTICS_REQUEST_TYPE(int code) {
            this.code = code;
        }
    }

    /**
     * Uses the Black Scholes model to compute the requested option analytic
     *
     * @param type             OPT_ANALYTICS_REQUEST_TYPE the request type
     * @param stockBid         Double the bid of the underlying stock
     * @param stockAsk         Double the ask of the underlying stock
     * @param stockLast        Double the last trade price of the underlying stock
     * @param optionBid        Double the bid of the option contract
     * @param optionAsk        Double the ask of the option contract
     * @param riskInterest     Double the current risk free interest rate
     * @param carry            Double the stock yield (money market interest)
     * @param strike           Double the strike for the option contract
     * @param volatility       Double the IV of the option contract
     * @param daysToMaturity   int the days till maturity of the option contract
     * @param putCallIndicator PUT_CALL_INDICATOR enum the indicator of whether the option is a put or a call
     * @param flags            int the flags to be used by the calculation
     * @return double the calculated value based on the Black Scholes model of the specified option analytic
     * @throws GreeksException
     */
    public static double calculateOptionBlackScholes(OPT_ANALYTICS_REQUEST_TYPE type, double stockBid, double stockAsk,
                                                     double stockLast, double optionBid, double optionAsk, double riskInterest, double carry, double strike, double volatility,
                                                     int daysToMaturity, PUT_CALL_INDICATOR putCallIndicator, int flags) throws GreeksException {

        if (log.isDebugEnabled()) {
            log.debug(LoggingUtil.sanitize("Enter calculateOptionBlackScholes"));
        }
        // This check comes first because type.getCode() is needed for the native call.
        if (type == null) {
            throw new GreeksException(ErrorCodes.GREEKS_ERROR_CODES.INVALID_OR_NULL_REQUEST_TYPE);
        }

        if (putCallIndicator == null && (type != OPT_ANALYTICS_REQUEST_TYPE.GAMMA || type != OPT_ANALYTICS_REQUEST_TYPE.VEGA || type != OPT_ANALYTICS_REQUEST_TYPE.IMPLIED_VOLATILITY || type != OPT_ANALYTICS_REQUEST_TYPE.EDGE)) {
            throw new GreeksException(ErrorCodes.GREEKS_ERROR_CODES.INVALID_OR_NULL_PUT_CALL_INDICATOR);
        }
        DbcOptAnalyticsDataStructure optAnalyticsDataStructure;
        optAnalyticsDataStructure = new DbcOptAnalyticsDataStructure(stockBid, stockAsk, stockLast, optionBid, optionAsk, riskInterest, carry, strike, volatility, daysToMaturity, (byte) putCallIndicator.getCode(), flags);
        DoubleByReference dOutput = new DoubleByReference();

        // The native call writes its result through dOutput. A non-zero return means the inputs
        // were rejected, and the output is then ignored.
        int nRet = DbcAPI.dbcapi.DbcAnalyzeOptBlackScholes(type.getCode(), optAnalyticsDataStructure, dOutput);
        double ret = 0.0;
        if (nRet == 0) {
            // NaN is reported as 0.0, so a caller cannot tell an undefined result from a real
            // zero.
            ret = Double.isNaN(dOutput.getValue()) ? 0.0 : dOutput.getValue();
        } else {
            throw new GreeksException(ErrorCodes.GREEKS_ERROR_CODES.INVALID_INPUT);
        }

        if (log.isDebugEnabled()) {
            log.debug(LoggingUtil.sanitize("Exit calculateOptionBlackScholes with return value:" + ret));
        }
        return ret;
    }


    /**
     * Uses the Binomial model to compute the requested option analytic
     *
     * @param type            OPT_ANALYTICS_REQUEST_TYPE the request type
     * @param stockBid        Double the bid of the underlying stock
     * @param stockAsk        Double the ask of the underlying stock
     * @param riskFreeInterest Double the current risk free interest rate
     * @param strike          Double the strike for the option contract
     * @param volatility      Double the IV of the option contract
     * @param daysToMaturity  int the days till maturity of the option contract
     * @param steps           int the number of steps to use in the binomial model
     * @param putCallIndicator PUT_CALL_INDICATOR enum the indicator of whether the option is a put or a call
     * @param optionStyle      OPTION_STYLE enum the the style of the option (European or American)
     * @param numDividends     int the number of dividends. A maximum of 12 dividends supported
     * @param divData          DividendData [] array of the dividend data
     * @return double the calculated value based on the Binomial model of the specified option analytic
     * @throws GreeksException
     */
    public static double calculateOptionBinomial(OPT_ANALYTICS_REQUEST_TYPE type, double stockBid, double stockAsk, double riskFreeInterest, double strike,
                                                 double volatility, int daysToMaturity, int steps, PUT_CALL_INDICATOR putCallIndicator, OPTION_STYLE optionStyle, int numDividends,
                                                 DividendData[] divData) throws GreeksException
    {
        if (log.isDebugEnabled()) {
            log.debug(LoggingUtil.sanitize("Enter calculateOptionBinomial"));
        }
        if (type == null)
            throw new GreeksException(ErrorCodes.GREEKS_ERROR_CODES.INVALID_OR_NULL_REQUEST_TYPE);

        // These four request types are refused for the binomial model before any native structure
        // is built.
        if (type == OPT_ANALYTICS_REQUEST_TYPE.EDGE
                || type == OPT_ANALYTICS_REQUEST_TYPE.IMPLIED_VOLATILITY
                || type == OPT_ANALYTICS_REQUEST_TYPE.INTRINSIC_VALUE
                || type == OPT_ANALYTICS_REQUEST_TYPE.PREMIUM)
            throw new GreeksException(ErrorCodes.GREEKS_ERROR_CODES.UNSUPPORTED_REQUEST_TYPE);

        if (putCallIndicator == null && (type != OPT_ANALYTICS_REQUEST_TYPE.GAMMA || type != OPT_ANALYTICS_REQUEST_TYPE.VEGA))
            throw new GreeksException(ErrorCodes.GREEKS_ERROR_CODES.INVALID_OR_NULL_PUT_CALL_INDICATOR);

        // optionStyle.getCode() is read below, so a null style is rejected first.
        if (optionStyle == null)
            throw new GreeksException(ErrorCodes.GREEKS_ERROR_CODES.INVALID_OR_NULL_OPTION_STYLE);

        DividendDataStructure[] divStructArr = null;

		// Only a non-null array of at most 12 entries is copied. A longer array is dropped
		// entirely and divStructArr stays null, while null entries leave null slots at the same
		// index.
		if (divData != null && divData.length <= DbcOptBinomialDataStructure.MAX_DIVIDENDS)
		{
			divStructArr = new DividendDataStructure[divData.length];
			for (int i = 0; i < divData.length; i++)
			{
				if(divData[i] != null)
				{
					DividendDataStructure struct = new DividendDataStructure();
					struct.setdDividend(divData[i].getDividend());
					struct.setdInterest(divData[i].getInterest());
					struct.setiDaysToMaturity(divData[i].getDaysToMaturity());
					divStructArr[i] = struct;
				}
			}
		}
		// numDividends is passed exactly as given and is never checked against the length of
		// divStructArr.
		DbcOptBinomialDataStructure theBinomial = new DbcOptBinomialDataStructure(stockBid, stockAsk, riskFreeInterest, strike, volatility, daysToMaturity, steps, (byte) putCallIndicator.getCode(), (byte) optionStyle.getCode(), numDividends, divStructArr);
		DoubleByReference dOutput = new DoubleByReference();
		double ret = 0.0;

        // The success and NaN handling here matches the Black-Scholes method.
        int nRet = DbcAPI.dbcapi.DbcAnalyzeOptBinomial(type.getCode(), theBinomial, dOutput);
        if (nRet == 0) {
            ret = Double.isNaN(dOutput.getValue()) ? 0.0 : dOutput.getValue();
        }
        else
        {
            throw new GreeksException(ErrorCodes.GREEKS_ERROR_CODES.INVALID_INPUT);
        }
        if (log.isDebugEnabled()) {
            log.debug(LoggingUtil.sanitize("Exit calculateOptionBinomial with ret value: " + ret));
        }
        return ret;
    }

    /**
     * Returns the interpolated weighted average volatility given stock bid/ask, option bid/ask, risk free interest rate, money market interest rate,
     * and days to maturity. All the volatilities of the various strikes and times to maturities close to the strike and days to maturity specified,
     * are used for the calculation to a higher and lower degree depending on the proximity of the strike and number of days to maturity.
     *
     * @param stockBid         Double the bid of the underlying stock
     * @param stockAsk         Double the ask of the underlying stock
     * @param stockLast        Double the last trade price of the underlying stock
     * @param optionBid        Double the bid of the option contract
     * @param optionAsk        Double the ask of the option contract
     * @param riskInterest     Double the current risk free interest rate
     * @param carry            Double the stock yield (money market interest)
     * @param strike           Double the strike for the option contract
     * @param volatility       Double the IV of the option contract
     * @param daysToMaturity   int the days till maturity of the option contract
     * @param putCallIndicator PUT_CALL_INDICATOR enum the indicator of whether the option is a put or a call
     * @param flags            int the flags to be used by the calculation
     * @return double the interpolated weighted average volatility calculated for the supplied information.
     * @throws GreeksException
     */
    public static double calculateInterpolatedWeightedAverageVolatility(double stockBid, double stockAsk,
                                                                        double stockLast, double optionBid, double optionAsk, double riskInterest, double carry, double strike, double volatility,
                                                                        int daysToMaturity, PUT_CALL_INDICATOR putCallIndicator, int flags) throws GreeksException {
        if (log.isDebugEnabled()) {
            log.debug(LoggingUtil.sanitize("Enter calculateInterpolatedWeightedAverageVolatility"));
        }
        if (putCallIndicator == null) {
            throw new GreeksException(ErrorCodes.GREEKS_ERROR_CODES.INVALID_OR_NULL_PUT_CALL_INDICATOR);
        }
        // Unlike the Black-Scholes call, this one requires a positive flags value and rejects zero
        // or negative flags before reaching the native library.
        if (flags <= 0) {
            throw new GreeksException(ErrorCodes.GREEKS_ERROR_CODES.INVALID_FLAG_VALUE);
        }
        DbcOptAnalyticsDataStructure optAnalyticsDataStructure = new DbcOptAnalyticsDataStructure(stockBid, stockAsk, stockLast, optionBid, optionAsk, riskInterest, carry, strike, volatility, daysToMaturity, (byte) putCallIndicator.getCode(), flags);
        DoubleByReference dOutput = new DoubleByReference();

        int nRet = DbcAPI.dbcapi.DbcAnalyzeOptVolatilityInt(optAnalyticsDataStructure, dOutput);
        double ret = 0.0;
        if (nRet == 0) {
            ret = Double.isNaN(dOutput.getValue()) ? 0.0 : dOutput.getValue();
        } else {
            throw new GreeksException(ErrorCodes.GREEKS_ERROR_CODES.INVALID_INPUT);
        }

        if (log.isDebugEnabled()) {
            log.debug(LoggingUtil.sanitize("Exit calculateInterpolatedWeightedAverageVolatility with return value:" + ret));
        }
        return ret;
    }

    /**
     * Return the rolling average volatility(IV) from the series option volatility given the stock price, calculation date, and expiration date
     *
     * @param stockBid       Double the bid of the underlying stock
     * @param stockAsk       Double the ask of the underlying stock
     * @param riskInterest   Double the current risk free interest rate
     * @param daysToMaturity int the days till maturity of the option contract
     * @param optData        VolatilityOptionData[] the array of option data for the calculation
     * @return double the average of series of volatilities for the supplied information.
     * @throws GreeksException
     */
    public static double calculateRollingAverageVolatility(double stockBid, double stockAsk, double riskInterest,
                                                           int daysToMaturity, VolatilityOptionData optData[]) throws GreeksException {
        if (log.isDebugEnabled()) {
            log.debug(LoggingUtil.sanitize("Enter calculateRollingAverageVolatility"));
        }
        VolOptDataStructure[] optStructArr = null;

        // Up to 6 option entries are copied. A null or longer array leaves optStructArr null, and
        // null entries stay null at their index. Each non-null entry's put/call indicator is read
        // directly.
        if (optData != null && optData.length <= DbcVolatilityDataStructure.MAX_OPTIONS) {
            optStructArr = new VolOptDataStructure[optData.length];
            for (int i = 0; i < optData.length; i++) {
                if (optData[i] != null) {
                    VolOptDataStructure struct = new VolOptDataStructure();
                    struct.setcPutCallIndicator((byte) optData[i].getPutCallIndicator().getCode());
                    struct.setdOptionAsk(optData[i].getOptionAsk());
                    struct.setdOptionBid(optData[i].getOptionBid());
                    struct.setdStrike(optData[i].getStrike());
                    optStructArr[i] = struct;
                }
            }
        }

        DbcVolatilityDataStructure dbcVolatilityDataStructure = new DbcVolatilityDataStructure(stockBid, stockAsk, riskInterest, daysToMaturity, optStructArr);
        DoubleByReference dOutput = new DoubleByReference();
        // A non-zero return code becomes INVALID_INPUT, and a NaN result becomes 0.0, as in the
        // other calculations.
        int nRet = DbcAPI.dbcapi.DbcAnalyzeOptVolatility(dbcVolatilityDataStructure, dOutput);
        double ret = 0.0;
        if (nRet == 0) {
            ret = Double.isNaN(dOutput.getValue()) ? 0.0 : dOutput.getValue();
        } else {
            throw new GreeksException(ErrorCodes.GREEKS_ERROR_CODES.INVALID_INPUT);
        }
        if (log.isDebugEnabled()) {
            log.debug(LoggingUtil.sanitize("Exit calculateRollingAverageVolatility with return value:" + ret));
        }
        return ret;

    }

}
