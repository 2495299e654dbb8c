/*
 * Stand-in for the maker's native client library (libdbcapi64): this is not the maker's code.
 * Option analytics: Black-Scholes-Merton value, greeks and implied volatility, a binomial tree
 * with escrowed cash dividends, and the two volatility calls. Rates and volatilities are
 * fractions (0.05 = 5 %), time is days / 365, theta is per year, vega and rho per 1.0.
 */
#include <math.h>
#include <stdint.h>
#include <stdlib.h>

#include "stub.h"

/* Layouts of the Java structures (jna.structures, see their javadoc). */
typedef struct {
    double dStockBid, dStockAsk, dStockLast, dOptionBid, dOptionAsk, dRiskInterest, dCarry, dStrike, dVolatility;
    int32_t iDaysToMaturity;
    char cPutCallIndicator;
    int32_t iFlags;
} opt_analytics;

typedef struct {
    double dDividend, dInterest;
    int32_t iDaysToMaturity;
} dividend;

typedef struct {
    double dStockBid, dStockAsk, dRiskFreeInterest, dStrike, dVolatility;
    int32_t iDaysToMaturity, iSteps;
    char cPutCallIndicator, cOptionStyle;
    int32_t iNumDividends;
    dividend divs[12];
} opt_binomial;

typedef struct {
    char cPutCallIndicator;
    double dOptionBid, dOptionAsk, dStrike;
} vol_opt;

typedef struct {
    double dStockBid, dStockAsk, dRiskInterest;
    int32_t iDaysToMaturity;
    vol_opt opts[6];
} volatility_data;

_Static_assert(sizeof(opt_analytics) == 88, "DbcOptAnalyticsDataStructure");
_Static_assert(sizeof(dividend) == 24, "DividendDataStructure");
_Static_assert(sizeof(opt_binomial) == 344, "DbcOptBinomialDataStructure");
_Static_assert(sizeof(vol_opt) == 32, "VolOptDataStructure");
_Static_assert(sizeof(volatility_data) == 224, "DbcVolatilityDataStructure");

enum { THEORETICAL_VALUE = 1, IMPLIED_VOLATILITY, DELTA, GAMMA, THETA, VEGA, RHO, INTRINSIC_VALUE, PREMIUM, EDGE };

#define VOL_MIN 1e-6
#define VOL_MAX 5.0

static double norm_cdf(double x)
{
    return 0.5 * erfc(-x / M_SQRT2);
}

static double norm_pdf(double x)
{
    return exp(-0.5 * x * x) / sqrt(2.0 * M_PI);
}

/* Mid of bid and ask, or whichever side is positive; 0 when neither is. */
static double mid(double bid, double ask)
{
    if (bid > 0 && ask > 0)
        return (bid + ask) / 2;
    return bid > 0 ? bid : ask > 0 ? ask : 0;
}

/* Black-Scholes-Merton with continuous yield q; call is non-zero for a call. */
static double bsm(int type, int call, double s, double k, double t, double r, double q, double v)
{
    double sq = v * sqrt(t), d1 = (log(s / k) + (r - q + v * v / 2) * t) / sq, d2 = d1 - sq;
    double dq = exp(-q * t), dr = exp(-r * t), sign = call ? 1 : -1;

    switch (type) {
    case THEORETICAL_VALUE:
        return sign * (s * dq * norm_cdf(sign * d1) - k * dr * norm_cdf(sign * d2));
    case DELTA:
        return call ? dq * norm_cdf(d1) : dq * (norm_cdf(d1) - 1);
    case GAMMA:
        return dq * norm_pdf(d1) / (s * sq);
    case THETA:
        return -s * dq * norm_pdf(d1) * v / (2 * sqrt(t)) - sign * r * k * dr * norm_cdf(sign * d2)
               + sign * q * s * dq * norm_cdf(sign * d1);
    case VEGA:
        return s * dq * norm_pdf(d1) * sqrt(t);
    default: /* RHO */
        return sign * k * t * dr * norm_cdf(sign * d2);
    }
}

/*
 * The volatility at which the value equals price: Newton steps from guess, kept inside a
 * bisection bracket on [VOL_MIN, VOL_MAX]. Returns 0 and *out, or -1 outside the bracket.
 */
static int implied_vol(int call, double s, double k, double t, double r, double q, double price, double guess, double *out)
{
    double lo = VOL_MIN, hi = VOL_MAX, v = guess > lo && guess < hi ? guess : 0.3;
    int i;

    if (price <= bsm(THEORETICAL_VALUE, call, s, k, t, r, q, lo) || price >= bsm(THEORETICAL_VALUE, call, s, k, t, r, q, hi))
        return -1;
    for (i = 0; i < 200 && hi - lo > 1e-12; i++) {
        double diff = bsm(THEORETICAL_VALUE, call, s, k, t, r, q, v) - price, vega = bsm(VEGA, call, s, k, t, r, q, v);

        if (fabs(diff) < 1e-12)
            break;
        if (diff > 0)
            hi = v;
        else
            lo = v;
        v = vega > 1e-12 ? v - diff / vega : lo;
        if (!(v > lo && v < hi))
            v = (lo + hi) / 2;
    }
    *out = v;
    return 0;
}

static int put_call(char c)
{
    return c == 'c' ? 1 : c == 'p' ? 0 : -1;
}

/* Stock price by flags: 1 bid, 2 ask, 0 last (mid when last is not positive). */
static double stock_price(const opt_analytics *o)
{
    if (o->iFlags == 1)
        return o->dStockBid;
    if (o->iFlags == 2)
        return o->dStockAsk;
    return o->dStockLast > 0 ? o->dStockLast : mid(o->dStockBid, o->dStockAsk);
}

/* Option price by flags: 1 bid, 2 ask, 0 mid. */
static double option_price(const opt_analytics *o)
{
    return o->iFlags == 1 ? o->dOptionBid : o->iFlags == 2 ? o->dOptionAsk : mid(o->dOptionBid, o->dOptionAsk);
}

STUB_EXPORT int DbcAnalyzeOptBlackScholes(int type, const opt_analytics *o, double *out)
{
    int call;
    double s, k, t, r, q, v, p, intrinsic;

    if (o == NULL || out == NULL)
        return DBC_INVALID_PARAM;
    call = put_call(o->cPutCallIndicator);
    s = stock_price(o);
    k = o->dStrike;
    t = o->iDaysToMaturity / 365.0;
    r = o->dRiskInterest;
    q = o->dCarry;
    v = o->dVolatility;
    p = option_price(o);
    if (call < 0 || type < THEORETICAL_VALUE || type > EDGE || o->iFlags < 0 || o->iFlags > 2 || s <= 0 || k <= 0 || t <= 0)
        return DBC_INVALID_PARAM;
    intrinsic = fmax(call ? s - k : k - s, 0);
    switch (type) {
    case IMPLIED_VOLATILITY:
        return implied_vol(call, s, k, t, r, q, p, v, out) == 0 ? DBC_OK : DBC_INVALID_PARAM;
    case INTRINSIC_VALUE:
        *out = intrinsic;
        return DBC_OK;
    case PREMIUM:
        if (p <= 0)
            return DBC_INVALID_PARAM;
        *out = p - intrinsic;
        return DBC_OK;
    case EDGE:
        if (p <= 0 || v <= 0)
            return DBC_INVALID_PARAM;
        *out = bsm(THEORETICAL_VALUE, call, s, k, t, r, q, v) - p;
        return DBC_OK;
    default:
        if (v <= 0)
            return DBC_INVALID_PARAM;
        *out = bsm(type, call, s, k, t, r, q, v);
        return DBC_OK;
    }
}

/* The single option's implied volatility, prices chosen by flags as for Black-Scholes. */
STUB_EXPORT int DbcAnalyzeOptVolatilityInt(const opt_analytics *o, double *out)
{
    int call;
    double s, k, t;

    if (o == NULL || out == NULL)
        return DBC_INVALID_PARAM;
    call = put_call(o->cPutCallIndicator);
    s = stock_price(o);
    k = o->dStrike;
    t = o->iDaysToMaturity / 365.0;
    if (call < 0 || o->iFlags < 0 || o->iFlags > 2 || s <= 0 || k <= 0 || t <= 0)
        return DBC_INVALID_PARAM;
    return implied_vol(call, s, k, t, o->dRiskInterest, o->dCarry, option_price(o), o->dVolatility, out) == 0
           ? DBC_OK : DBC_INVALID_PARAM;
}

/* The mean implied volatility of the series' options (empty slots have strike 0). */
STUB_EXPORT int DbcAnalyzeOptVolatility(const volatility_data *d, double *out)
{
    double s, t, sum = 0, v;
    int i, n = 0;

    if (d == NULL || out == NULL)
        return DBC_INVALID_PARAM;
    s = mid(d->dStockBid, d->dStockAsk);
    t = d->iDaysToMaturity / 365.0;
    if (s <= 0 || t <= 0)
        return DBC_INVALID_PARAM;
    for (i = 0; i < 6; i++) {
        const vol_opt *o = &d->opts[i];
        int call = put_call(o->cPutCallIndicator);

        if (o->dStrike <= 0)
            continue;
        if (call < 0)
            return DBC_INVALID_PARAM;
        if (implied_vol(call, s, o->dStrike, t, d->dRiskInterest, 0, mid(o->dOptionBid, o->dOptionAsk), 0, &v) == 0) {
            sum += v;
            n++;
        }
    }
    if (n == 0)
        return DBC_INVALID_PARAM;
    *out = sum / n;
    return DBC_OK;
}

/* Inputs of one binomial valuation. */
typedef struct {
    int call, american, steps, ndiv;
    double s, k, t, r, v;
    double div_t[12], div_amount[12], div_rate[12];
} tree;

/* Present value at time `at` of the dividends paid after it. */
static double dividends_after(const tree *b, double at)
{
    double pv = 0;
    int i;

    for (i = 0; i < b->ndiv; i++) {
        if (b->div_t[i] > at)
            pv += b->div_amount[i] * exp(-b->div_rate[i] * (b->div_t[i] - at));
    }
    return pv;
}

/*
 * Values the option on a recombining tree over the stock less its escrowed dividends. The values
 * and stock prices of steps 0-2 go to v2[3][3] and s2[3][3] (node j = j up moves).
 */
static int value_tree(const tree *b, double v2[3][3], double s2[3][3])
{
    double dt = b->t / b->steps, u = exp(b->v * sqrt(dt)), d = 1 / u, grow = exp(b->r * dt);
    double p = (grow - d) / (u - d), disc = 1 / grow, base = b->s - dividends_after(b, 0);
    double *val;
    int i, j;

    if (!(p > 0 && p < 1) || base <= 0)
        return -1;
    val = malloc((b->steps + 1) * sizeof(double));
    if (val == NULL)
        return -1;
    for (j = 0; j <= b->steps; j++) {
        double s = base * pow(u, 2 * j - b->steps);

        val[j] = fmax(b->call ? s - b->k : b->k - s, 0);
        if (b->steps <= 2) {
            v2[b->steps][j] = val[j];
            s2[b->steps][j] = s;
        }
    }
    for (i = b->steps - 1; i >= 0; i--) {
        double pv = dividends_after(b, i * dt);

        for (j = 0; j <= i; j++) {
            double s = base * pow(u, 2 * j - i) + pv;

            val[j] = disc * (p * val[j + 1] + (1 - p) * val[j]);
            if (b->american)
                val[j] = fmax(val[j], b->call ? s - b->k : b->k - s);
            if (i <= 2) {
                v2[i][j] = val[j];
                s2[i][j] = s;
            }
        }
    }
    free(val);
    return 0;
}

static int tree_value(const tree *b, double *out)
{
    double v2[3][3], s2[3][3];

    if (value_tree(b, v2, s2) != 0)
        return -1;
    *out = v2[0][0];
    return 0;
}

/*
 * Binomial value and greeks (types 1, 3-7). Delta and gamma come from steps 1 and 2, theta from
 * the middle node of step 2 (per year), vega and rho from central differences.
 */
STUB_EXPORT int DbcAnalyzeOptBinomial(int type, const opt_binomial *o, double *out)
{
    double v2[3][3], s2[3][3], up, down, h = 1e-4;
    tree b;
    int i, n;

    if (o == NULL || out == NULL)
        return DBC_INVALID_PARAM;
    b.call = put_call(o->cPutCallIndicator);
    b.american = o->cOptionStyle == 'A';
    b.steps = o->iSteps;
    b.s = mid(o->dStockBid, o->dStockAsk);
    b.k = o->dStrike;
    b.t = o->iDaysToMaturity / 365.0;
    b.r = o->dRiskFreeInterest;
    b.v = o->dVolatility;
    if (b.call < 0 || (o->cOptionStyle != 'E' && !b.american) || b.s <= 0 || b.k <= 0 || b.t <= 0 || b.v <= 0
        || b.steps < ((type == GAMMA || type == THETA) ? 2 : 1))
        return DBC_INVALID_PARAM;
    n = o->iNumDividends < 0 ? 0 : o->iNumDividends > 12 ? 12 : o->iNumDividends;
    b.ndiv = 0;
    for (i = 0; i < n; i++) {
        const dividend *dv = &o->divs[i];

        if (dv->iDaysToMaturity > 0 && dv->iDaysToMaturity < o->iDaysToMaturity && dv->dDividend != 0) {
            b.div_t[b.ndiv] = dv->iDaysToMaturity / 365.0;
            b.div_amount[b.ndiv] = dv->dDividend;
            b.div_rate[b.ndiv] = dv->dInterest != 0 ? dv->dInterest : b.r;
            b.ndiv++;
        }
    }
    switch (type) {
    case THEORETICAL_VALUE:
        return tree_value(&b, out) == 0 ? DBC_OK : DBC_INVALID_PARAM;
    case DELTA:
    case GAMMA:
    case THETA:
        if (value_tree(&b, v2, s2) != 0)
            return DBC_INVALID_PARAM;
        if (type == DELTA) {
            *out = (v2[1][1] - v2[1][0]) / (s2[1][1] - s2[1][0]);
        } else if (type == GAMMA) {
            *out = ((v2[2][2] - v2[2][1]) / (s2[2][2] - s2[2][1]) - (v2[2][1] - v2[2][0]) / (s2[2][1] - s2[2][0]))
                   / ((s2[2][2] - s2[2][0]) / 2);
        } else {
            *out = (v2[2][1] - v2[0][0]) / (2 * b.t / b.steps);
        }
        return DBC_OK;
    case VEGA:
    case RHO: {
        tree bumped = b;
        double *param = type == VEGA ? &bumped.v : &bumped.r;

        *param += h;
        if (tree_value(&bumped, &up) != 0)
            return DBC_INVALID_PARAM;
        *param -= 2 * h;
        if (tree_value(&bumped, &down) != 0)
            return DBC_INVALID_PARAM;
        *out = (up - down) / (2 * h);
        return DBC_OK;
    }
    default:
        return DBC_INVALID_PARAM;
    }
}
