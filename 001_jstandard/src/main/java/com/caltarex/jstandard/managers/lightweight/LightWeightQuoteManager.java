/*
 * Fetches quote snapshots for one or more symbols over HTTPS and turns the XML reply into
 * per-symbol quote events. request validates the symbols and wraps the fetch in a Runnable that is
 * passed to executeRequest. That Runnable opens the connection, streams the body into
 * QuoteSaxProcessor and raises onComplete in a finally block. The SAX handler builds one
 * LightWeightQuote per quote element and stores each recognised field twice: under its QUOTEFIELDS
 * key, and under the short code from the shared quoteFieldsToLrtFields table. It reports each
 * finished quote as a response or an error, each error element as a request-wide error, and at
 * document end any requested symbol that no quote answered. Option, subscription, chain and key
 * lookup operations throw NotSupportedException.
 */
package com.caltarex.jstandard.managers.lightweight;

import com.caltarex.jstandard.beans.quote.FIELDFORMAT;
import com.caltarex.jstandard.beans.quote.LOOKUPTYPE;
import com.caltarex.jstandard.beans.quote.QUOTEFIELDS;
import com.caltarex.jstandard.beans.quote.Quote;
import com.caltarex.jstandard.beans.quote.QuoteRequest;
import com.caltarex.jstandard.event.OptionMonthsListener;
import com.caltarex.jstandard.event.QuoteEvent;
import com.caltarex.jstandard.event.QuoteKeyListener;
import com.caltarex.jstandard.event.QuoteListener;
import com.caltarex.jstandard.event.QuoteRequestListener;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.event.StockOptionRootsListener;
import com.caltarex.jstandard.exception.NotSupportedException;
import com.caltarex.jstandard.exception.ResourceManagerException;
import com.caltarex.jstandard.managers.QuoteManager;
import com.caltarex.jstandard.utils.LoggingUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Quote manager that requests quote snapshots from the Quote service over
 * HTTPS and parses the XML response.
 * 
 *
 */
class LightWeightQuoteManager extends LightWeightResourceManager
        implements QuoteManager {
    /**
     * Logger shared by the manager and its inner processor; every message passes through
     * LoggingUtil.sanitize before it is logged.
     */
    private static final Log log = LogFactory.getLog(LightWeightQuoteManager.class);
    /**
     * Source name placed on every event that this manager and its SAX processor raise.
     */
    private static final String EVENT_SOURCE = "LightWeightQuoteManager";
    /**
     * The element names below are compared, ignoring case, with both the local and the qualified
     * name of each end tag in QuoteSaxProcessor.endElement; each name selects the quote field that
     * the element's text is stored in.
     */
    private static final String COMPANY = "company";
    private static final String EXCHANGE = "exchg";
    private static final String CATEGORY_CODE = "categorycode";
    private static final String EPS = "eps";
    private static final String PE = "pe";
    private static final String HIGH = "high";
    private static final String LOW = "low";
    private static final String OPEN = "open";
    private static final String PREV = "prev";
    private static final String RECENT = "recent";
    private static final String VOLUME = "volume";
    private static final String BID = "bid";
    private static final String ASK = "ask";
    private static final String BID_SIZE = "bidsize";
    private static final String ASK_SIZE = "asksize";
    private static final String BASE = "base";
    private static final String OLD_SETTLE = "oldsettle";
    private static final String DTE = "dte";
    private static final String NAV = "nav";
    private static final String ANN_DIV = "anndiv";
    private static final String TRADE_SIZE = "tradesize";
    private static final String UNDERLIER = "underlier";
    private static final String STRIKE = "strike";
    private static final String VWAP = "vwap";
    private static final String CURRENCY_CODE = "currencycode";
    private static final String AUTH_TOKEN = "authtoken";
    private static final String DIV_DATE = "divdate";
    private static final String BID_TIME = "bidtime";
    private static final String ASK_TIME = "asktime";
    private static final String TIME = "time";
    private static final String EXT_HOURS_TIME = "exthourstime";
    private static final String SETTLEMENT_DATE = "settlementdate";
    private static final String CUSIP = "cusip";
    private static final String EXP = "exp";
    private static final String SHARES = "shares";
    private static final String TEXG = "texg";
    private static final String BEXG = "bexg";
    private static final String AEXG = "aexg";
    private static final String OPT_TYPE = "opttype";
    /**
     * The symbol element is handled ahead of the skip check, because its text decides whether the
     * rest of the quote is skipped.
     */
    private static final String SYMBOL = "symbol";
    /**
     * Returned unchanged by resourceLocationSettings; it begins with '&' and sets the fields,
     * timefmt and datefmt parameters.
     */
    private static final String QUOTE_RESOURCE_LOCATION_SETTINGS = "&fields=all,-decimal&timefmt=%x+%X&datefmt=%x+%X";
    /**
     * Maps a QUOTEFIELDS ordinal to the short code used as the key of each quote's second, coded
     * field entry. It is static and filled once in the static block below, so all instances share
     * it; any ordinal that is never assigned holds 0.
     */
    protected static short[] quoteFieldsToLrtFields;

    /**
     * 
     * This enum is used to distinguish when adding to the Quote class support
     * added to add field for {@link FIELDFORMAT CIDFIELDDATA)
     * 
     *
     */
    protected static enum CIDFIELDS {
        /**
         * The CIDFIELDDATA and CIDPRICEFIELDDATA calls in endElement pass one of these to say
         * which part of a code a value fills: VALUE for prices, SIZE for sizes, TIME for
         * timestamps and EXCHANGE for exchange codes.
         */
        VALUE, SIZE, TIME, EXCHANGE
    }

    static {
        // The array has a fixed length of 80, so every QUOTEFIELDS ordinal assigned here must be
        // below 80; a larger one makes class initialisation fail with an
        // ArrayIndexOutOfBoundsException.
        quoteFieldsToLrtFields = new short[80];
        // Several quote fields share one code. The last trade price, its time, size, sequence
        // number, qualifiers and exchange all map to the same value, and where endElement stores
        // them, the CIDFIELDS tag passed with each addField tells them apart.
        quoteFieldsToLrtFields[QUOTEFIELDS.LAST_QUOTE_FIELD.ordinal()] = 19;
        // The qualified trade group and the form-T group follow the same pattern: the price,
        // date-time, size, sequence number, qualifiers and exchange of each group share that
        // group's code.
        quoteFieldsToLrtFields[QUOTEFIELDS.QUALIFIEDTRADE_QUOTE_FIELD
                .ordinal()] = 346;
        quoteFieldsToLrtFields[QUOTEFIELDS.FORMT_QUOTE_FIELD.ordinal()] = 134;
        quoteFieldsToLrtFields[QUOTEFIELDS.LOW_QUOTE_FIELD.ordinal()] = 23;
        quoteFieldsToLrtFields[QUOTEFIELDS.HIGH_QUOTE_FIELD.ordinal()] = 22;
        quoteFieldsToLrtFields[QUOTEFIELDS.OPEN_QUOTE_FIELD.ordinal()] = 24;
        quoteFieldsToLrtFields[QUOTEFIELDS.PREV_QUOTE_FIELD.ordinal()] = 25;
        quoteFieldsToLrtFields[QUOTEFIELDS.BID_QUOTE_FIELD.ordinal()] = 20;
        quoteFieldsToLrtFields[QUOTEFIELDS.ASK_QUOTE_FIELD.ordinal()] = 21;
        quoteFieldsToLrtFields[QUOTEFIELDS.DATETIMETRADE_QUOTE_FIELD
                .ordinal()] = 215;
        // The bid time maps to the bid price's code, and the ask time to the ask price's code;
        // endElement stores them with CIDFIELDS.TIME instead of VALUE.
        quoteFieldsToLrtFields[QUOTEFIELDS.DATETIMEBID_QUOTE_FIELD
                .ordinal()] = 20;
        quoteFieldsToLrtFields[QUOTEFIELDS.DATETIMEASK_QUOTE_FIELD
                .ordinal()] = 21;
        quoteFieldsToLrtFields[QUOTEFIELDS.DATETIMELAST_QUOTE_FIELD
                .ordinal()] = 19;
        quoteFieldsToLrtFields[QUOTEFIELDS.DATETIMEQUALIFIEDTRADE_QUOTE_FIELD
                .ordinal()] = 346;
        quoteFieldsToLrtFields[QUOTEFIELDS.DATETIMEFORMT_QUOTE_FIELD
                .ordinal()] = 134;
        // The symbol branch of endElement stores the returned symbol as a STRING under this key
        // code.
        quoteFieldsToLrtFields[QUOTEFIELDS.KEY_QUOTE_FIELD.ordinal()] = 13;
        quoteFieldsToLrtFields[QUOTEFIELDS.CATEGORY_QUOTE_FIELD.ordinal()] = 1;
        quoteFieldsToLrtFields[QUOTEFIELDS.SUBCATEGORY_QUOTE_FIELD
                .ordinal()] = 48;
        quoteFieldsToLrtFields[QUOTEFIELDS.TOTALVOL_QUOTE_FIELD.ordinal()] = 29;
        quoteFieldsToLrtFields[QUOTEFIELDS.CURRENCYCODEASCII_QUOTE_FIELD
                .ordinal()] = 198;
        // The size, sequence number, qualifiers and exchange of the last trade reuse the last
        // price's code instead of having codes of their own.
        quoteFieldsToLrtFields[QUOTEFIELDS.LASTSIZE_QUOTE_FIELD.ordinal()] = 19;
        quoteFieldsToLrtFields[QUOTEFIELDS.LASTSEQNUM_QUOTE_FIELD.ordinal()] = 19;
        quoteFieldsToLrtFields[QUOTEFIELDS.LASTQUALIFIERS_QUOTE_FIELD
                .ordinal()] = 19;
        quoteFieldsToLrtFields[QUOTEFIELDS.LASTEXCHANGE_QUOTE_FIELD
                .ordinal()] = 19;
        quoteFieldsToLrtFields[QUOTEFIELDS.QUALIFIEDTRADESIZE_QUOTE_FIELD
                .ordinal()] = 346;
        quoteFieldsToLrtFields[QUOTEFIELDS.FORMTSIZE_QUOTE_FIELD.ordinal()] = 134;
        quoteFieldsToLrtFields[QUOTEFIELDS.QUALIFIEDTRADESEQNUM_QUOTE_FIELD
                .ordinal()] = 346;
        quoteFieldsToLrtFields[QUOTEFIELDS.FORMTSEQNUM_QUOTE_FIELD
                .ordinal()] = 134;
        quoteFieldsToLrtFields[QUOTEFIELDS.QUALIFIEDTRADEQUALIFIERS_QUOTE_FIELD
                .ordinal()] = 346;
        quoteFieldsToLrtFields[QUOTEFIELDS.FORMTQUALIFIERS_QUOTE_FIELD
                .ordinal()] = 134;
        quoteFieldsToLrtFields[QUOTEFIELDS.QUALIFIEDTRADEEXCHANGE_QUOTE_FIELD
                .ordinal()] = 346;
        quoteFieldsToLrtFields[QUOTEFIELDS.FORMTEXCHANGE_QUOTE_FIELD
                .ordinal()] = 134;
        quoteFieldsToLrtFields[QUOTEFIELDS.ASKSIZE_QUOTE_FIELD.ordinal()] = 21;
        quoteFieldsToLrtFields[QUOTEFIELDS.ASKSEQNUM_QUOTE_FIELD.ordinal()] = 21;
        quoteFieldsToLrtFields[QUOTEFIELDS.ASKQUALIFIERS_QUOTE_FIELD
                .ordinal()] = 21;
        // Unlike the ask-related entries around it, the security qualifiers field has a code
        // distinct from the ask code.
        quoteFieldsToLrtFields[QUOTEFIELDS.SECQUALIFIERS_QUOTE_FIELD
                .ordinal()] = 330;
        quoteFieldsToLrtFields[QUOTEFIELDS.ASKEXCHANGE_QUOTE_FIELD
                .ordinal()] = 21;
        quoteFieldsToLrtFields[QUOTEFIELDS.BIDSIZE_QUOTE_FIELD.ordinal()] = 20;
        quoteFieldsToLrtFields[QUOTEFIELDS.BIDSEQNUM_QUOTE_FIELD.ordinal()] = 20;
        quoteFieldsToLrtFields[QUOTEFIELDS.BIDQUALIFIERS_QUOTE_FIELD
                .ordinal()] = 20;
        quoteFieldsToLrtFields[QUOTEFIELDS.BIDEXCHANGE_QUOTE_FIELD
                .ordinal()] = 20;
        // Each entry from here to the end of the block has a code of its own, not shared with any
        // other field in the table.
        quoteFieldsToLrtFields[QUOTEFIELDS.COMPANY_QUOTE_FIELD.ordinal()] = 58;
        quoteFieldsToLrtFields[QUOTEFIELDS.VWAP_QUOTE_FIELD.ordinal()] = 267;
        quoteFieldsToLrtFields[QUOTEFIELDS.LISTEXG_QUOTE_FIELD.ordinal()] = 35;
        quoteFieldsToLrtFields[QUOTEFIELDS.SHARES_QUOTE_FIELD.ordinal()] = 88;
        quoteFieldsToLrtFields[QUOTEFIELDS.DIVANN_QUOTE_FIELD.ordinal()] = 238;
        quoteFieldsToLrtFields[QUOTEFIELDS.VOL10DAVG_QUOTE_FIELD.ordinal()] = 224;
        quoteFieldsToLrtFields[QUOTEFIELDS.XDIVDATE_QUOTE_FIELD.ordinal()] = 54;
        quoteFieldsToLrtFields[QUOTEFIELDS.CUSIP_QUOTE_FIELD.ordinal()] = 132;
        quoteFieldsToLrtFields[QUOTEFIELDS.SEDOL_QUOTE_FIELD.ordinal()] = 209;
        quoteFieldsToLrtFields[QUOTEFIELDS.IDCO22_QUOTE_FIELD.ordinal()] = 507;
        quoteFieldsToLrtFields[QUOTEFIELDS.OSI21_QUOTE_FIELD.ordinal()] = 506;
        quoteFieldsToLrtFields[QUOTEFIELDS.ISIN_QUOTE_FIELD.ordinal()] = 212;
        quoteFieldsToLrtFields[QUOTEFIELDS.PERATIO_QUOTE_FIELD.ordinal()] = 57;
        quoteFieldsToLrtFields[QUOTEFIELDS.EPS_QUOTE_FIELD.ordinal()] = 52;
        quoteFieldsToLrtFields[QUOTEFIELDS.UNDERLYING_QUOTE_FIELD.ordinal()] = 119;
        quoteFieldsToLrtFields[QUOTEFIELDS.STRIKE_QUOTE_FIELD.ordinal()] = 123;
        quoteFieldsToLrtFields[QUOTEFIELDS.ISPUT_QUOTE_FIELD.ordinal()] = 497;
        quoteFieldsToLrtFields[QUOTEFIELDS.DTE_QUOTE_FIELD.ordinal()] = 348;
        quoteFieldsToLrtFields[QUOTEFIELDS.EXPIRATIONDATE_QUOTE_FIELD
                .ordinal()] = 122;
        quoteFieldsToLrtFields[QUOTEFIELDS.BASE_QUOTE_FIELD.ordinal()] = 36;
        quoteFieldsToLrtFields[QUOTEFIELDS.DATETIMESETTLEMENT_QUOTE_FIELD
                .ordinal()] = 277;
        quoteFieldsToLrtFields[QUOTEFIELDS.SETTLEMENT_QUOTE_FIELD.ordinal()] = 273;
        quoteFieldsToLrtFields[QUOTEFIELDS.NAV_QUOTE_FIELD.ordinal()] = 259;
        quoteFieldsToLrtFields[QUOTEFIELDS.AUTHTOKEN_QUOTE_FIELD.ordinal()] = 591;
        quoteFieldsToLrtFields[QUOTEFIELDS.MSTATUS.ordinal()] = 135;
        quoteFieldsToLrtFields[QUOTEFIELDS.MINUTESDELAYED_QUOTE_FIELD
                .ordinal()] = 47;
        quoteFieldsToLrtFields[QUOTEFIELDS.STATUS_QUOTE_FIELD.ordinal()] = 17;
        quoteFieldsToLrtFields[QUOTEFIELDS.RTS_INSTRUMENT_TYPE.ordinal()] = 455;
        quoteFieldsToLrtFields[QUOTEFIELDS.MPHASE_QUOTE_FIELD.ordinal()] = 568;
        quoteFieldsToLrtFields[QUOTEFIELDS.BROKER_BUYER_QUOTE_FIELD
                .ordinal()] = 570;
        quoteFieldsToLrtFields[QUOTEFIELDS.BROKER_SELLER_QUOTE_FIELD
                .ordinal()] = 571;
        quoteFieldsToLrtFields[QUOTEFIELDS.BROKER_SPECIAL_BUYER_QUOTE_FIELD
                .ordinal()] = 572;
        quoteFieldsToLrtFields[QUOTEFIELDS.BROKER_SPECIAL_SELLER_QUOTE_FIELD
                .ordinal()] = 573;
        quoteFieldsToLrtFields[QUOTEFIELDS.OPENINTEREST_QUOTE_FIELD
                .ordinal()] = 109;
        quoteFieldsToLrtFields[QUOTEFIELDS.DATETIMEOPENINTEREST_QUOTE_FIELD
                .ordinal()] = 278;
        quoteFieldsToLrtFields[QUOTEFIELDS.OPENINTEREST_TRADING_DAY_QUOTE_FIELD
                .ordinal()] = 886;
        quoteFieldsToLrtFields[QUOTEFIELDS.PERCENT_CHANGE_QUOTE_FIELD
                .ordinal()] = 353;
        quoteFieldsToLrtFields[QUOTEFIELDS.IMPLIED_ASK_SIZE_QUOTE_FIELD
                .ordinal()] = 582;
        quoteFieldsToLrtFields[QUOTEFIELDS.IMPLIED_BID_SIZE_QUOTE_FIELD
                .ordinal()] = 581;
    }

    /**
     * Gets the quote snapshot for the given symbol.
     * 
     * Symbols can be either actual symbols or global id's. To make a global id
     * request, prefix the symbol with an exclamation point.
     * 
     * @param symbol
     *            The symbol of the item for which quote data will be returned.
     *            To make a global id request, prefix the symbol with an
     *            exclamation point.
     * @param quoteRequestListener
     *            Implement this listener interface to receive events on whether
     *            or not the request was successfully made.
     * @param quoteRequest
     *            The quote request details against which to make the request.
     */
    @Override
    public void request(final String symbol,
            QuoteRequestListener quoteRequestListener,
            QuoteRequest quoteRequest) {
        // Wraps the single symbol in a one-element array so both overloads share one validation
        // and execution path. A null symbol becomes a one-element array holding null, so it passes
        // the empty check in the other overload.
        String[] symbols = new String[] { symbol };
        request(symbols, quoteRequestListener, quoteRequest);
    }

    /**
     * Gets the quote snapshot for the given symbols.
     * 
     * Symbols can be either actual symbols or global id's. To make a global id
     * request, prefix the symbol with an exclamation point.
     * 
     * @param symbols
     *            The symbols of the item for which quote data will be returned.
     *            To make a global id request, prefix the symbol with an
     *            exclamation point.
     * @param quoteRequestListener
     *            Implement this listener interface to receive events on whether
     *            or not the request was successfully made.
     * @param quoteRequest
     *            The quote request details against which to make the request.
     */
    @Override
    public void request(final String[] symbols,
            QuoteRequestListener quoteRequestListener,
            QuoteRequest quoteRequest) {
        // Any failure lands in the catch below and is reported through onError with code UNKNOWN,
        // including one thrown by executeRequest or by onRequested itself.
        try {
            // A null or zero-length array is rejected before any work is handed over; the error
            // event still carries the array as given, which may be null.
            if (symbols == null || symbols.length <= 0) {
                quoteRequestListener
                        .onError(new LightWeightSymbolEvent(
                                EVENT_SOURCE,
                                StatusEnum.TYPE.ERROR,
                                quoteRequest.getTurnAround(),
                                LightWeightCodes.LWAPI_ERROR.UNKNOWN, symbols));
                if (log.isErrorEnabled()) {
                    log.error(LoggingUtil.sanitize("Could not make a request with 'Null or Empty' symbols "
                            + "with turnaround value:"
                            + quoteRequest.getTurnAround()));
                }
            } else {
                // processData only builds the Runnable. The HTTPS call and the parsing happen
                // inside its run method, and this method hands that Runnable to executeRequest
                // from the base class.
                executeRequest(processData(quoteRequestListener,
                        quoteRequest.getTurnAround(), symbols));
                // onRequested is raised only after executeRequest has returned without throwing.
                // It reports that the request was handed over, not that quotes arrived.
                quoteRequestListener.onRequested(new LightWeightSymbolEvent(
                        EVENT_SOURCE, StatusEnum.TYPE.SUCCESS,
                        quoteRequest.getTurnAround(),
                        LightWeightCodes.LWAPI.SUCCESS, symbols));
            }
        } catch (Exception e) {
            quoteRequestListener.onError(new LightWeightSymbolEvent(
                    EVENT_SOURCE, StatusEnum.TYPE.ERROR,
                    quoteRequest.getTurnAround(),
                    LightWeightCodes.LWAPI_ERROR.UNKNOWN, symbols));
            if (log.isErrorEnabled()) {
                log.error(LoggingUtil.sanitize("Could not make a request with the given symbols "
                        + "with turnaround value:"
                        + quoteRequest.getTurnAround()), e);
            }
        }
    }

    /**
     * Builds the task that performs one complete request. The listener, turnaround key and symbols
     * are declared final so that the anonymous Runnable can capture them.
     */
    protected Runnable processData(
            final QuoteRequestListener quoteRequestListener,
            final Long turnAround, final String[] symbols) {
        return new Runnable() {

            @Override
            public void run() {
                // Perform connection with Quotes service.
                getProcessInputStream(quoteRequestListener, turnAround, symbols);
            }

        };
    }

    /**
     * Performs the request on whichever thread calls it: it encodes the symbols, opens the
     * connection, parses the reply and reports every outcome to the listener. Failures become
     * onError events instead of being thrown. onComplete is raised in the finally block, so a
     * failed request yields onError followed by onComplete.
     */
    protected void getProcessInputStream(QuoteRequestListener quoteRequestListener,
            Long turnAround, String[] symbols) {
        HttpsURLConnection resourceConnection = null;
        try {
            // The encoded string is what getConnection receives; the rules for encoding symbols
            // live in LightWeightUtil.
            String encodedSymbolString = LightWeightUtil
                    .createEncodedSymbolsString(symbols);
            if (log.isDebugEnabled()) {
                log.debug(LoggingUtil.sanitize("Encoded symbols string: "
                        + encodedSymbolString));
            }
            // getConnection comes from the base class, and any exception it throws is sorted by
            // the catch blocks below.
            resourceConnection = getConnection(encodedSymbolString);
            if (log.isDebugEnabled()) {
                log.debug(LoggingUtil.sanitize("Listing response headers for request tied to turnaround key:"
                        + turnAround));
                // The header listing is built only when debug logging is on, because it walks the
                // whole header map; the headers are numbered from 1.
                int count = 1;
                for (Map.Entry<String, List<String>> header : resourceConnection
                        .getHeaderFields().entrySet()) {
                    log.debug(LoggingUtil.sanitize("Header " + count++ + " for turnaround key "
                            + turnAround + ": " + header.getKey() + " - "
                            + header.getValue()));
                }
            }
            if (log.isInfoEnabled()) {
                log.info(LoggingUtil.sanitize("Establishing connection request for request tied to turnaround key: "
                        + turnAround));
            }
            // For an HTTPS connection, getInputStream is where an HTTP error status or a network
            // failure surfaces as an IOException, which is then reported as a CONNECTION error.
            InputStream quoteStream = resourceConnection.getInputStream();
            // Parse errors never reach the catch blocks here. QuoteSaxProcessor.process catches
            // them, reports PARSE itself and then returns normally.
            processStream(quoteStream, quoteRequestListener, turnAround, symbols);
            // The stream is closed only after parsing returns; the finally block disconnects the
            // connection whenever one was opened.
            quoteStream.close();
            quoteStream = null;
        } catch (MalformedURLException e) {
            quoteRequestListener.onError(new LightWeightSymbolEvent(
                    EVENT_SOURCE, StatusEnum.TYPE.ERROR, turnAround,
                    LightWeightCodes.LWAPI_ERROR.CONNECTION, symbols));
            if (log.isErrorEnabled()) {
                log.error(LoggingUtil.sanitize("Malformed URL for request with the given symbols "
                        + "with turnaround value:" + turnAround), e);
            }
        } catch (IOException e) {
            quoteRequestListener.onError(new LightWeightSymbolEvent(
                    EVENT_SOURCE, StatusEnum.TYPE.ERROR, turnAround,
                    LightWeightCodes.LWAPI_ERROR.CONNECTION, symbols));
            if (log.isErrorEnabled()) {
                log.error(LoggingUtil.sanitize("Could not complete processing response "
                        + "with the given symbols with turnaround value:"
                        + turnAround), e);
            }
        } catch (Exception e) {
            quoteRequestListener.onError(new LightWeightSymbolEvent(
                    EVENT_SOURCE, StatusEnum.TYPE.ERROR, turnAround,
                    LightWeightCodes.LWAPI_ERROR.UNKNOWN, symbols));
            if (log.isErrorEnabled()) {
                log.error(LoggingUtil.sanitize("Could not complete processing response "
                        + "with the given symbols with turnaround value:"
                        + turnAround), e);
            }
        } finally {
            // resourceConnection is still null if getConnection failed, which is why it is checked
            // before disconnect.
            if (resourceConnection != null) {
                resourceConnection.disconnect();
            }
            resourceConnection = null;
            if (log.isInfoEnabled()) {
                log.info(LoggingUtil.sanitize("Connection request ended for request tied to turnaround key: "
                        + turnAround));
            }
            // onComplete always carries SUCCESS, even after an error event. It marks that
            // processing has ended; any failure has already been reported through onError.
            quoteRequestListener
                    .onComplete(new LightWeightSymbolEvent(EVENT_SOURCE,
                            StatusEnum.TYPE.SUCCESS, turnAround,
                            LightWeightCodes.LWAPI.SUCCESS, symbols));
        }
    }

    /**
     * Each call creates a new processor, so parsing state never carries over from one request to
     * the next.
     */
    private void processStream(InputStream quoteStream,
            QuoteRequestListener quoteRequestListener,
            Long turnAround, String[] symbols) throws IOException {
        QuoteSaxProcessor processor = new QuoteSaxProcessor(quoteStream,
                quoteRequestListener, turnAround, symbols);
        processor.process();
    }

    /**
     * Class which extends SAX {@link DefaultHandler} that will parse incoming
     * xml for Quote data.
     * 
     *
     */
    protected class QuoteSaxProcessor extends DefaultHandler implements
            Serializable {
        private static final long serialVersionUID = -4530001949047064152L;
        /**
         * SAX feature URI that process uses to turn off external general entities.
         */
        private static final String FEATURES_EXTERNAL_GENERAL_ENTITIES = "http://xml.org/sax/features/external-general-entities";
        /**
         * Feature URI that makes the parser reject any document containing a DOCTYPE declaration.
         */
        private static final String FEATURES_DISALLOW_DOCTYPE_DECL = "http://apache.org/xml/features/disallow-doctype-decl";
        private InputStream quoteStream;
        /**
         * The quote being built. It is replaced at each quote start tag and read by every field
         * branch and at the quote end tag.
         */
        private LightWeightQuote quote;
        /**
         * The current quote's request attribute. It is used to remove the symbol from
         * remainingSymbols, so it must match the string passed in the request exactly, case
         * included.
         */
        String requestSymbol;
        private QuoteRequestListener quoteRequestListener;
        private Long turnAround;
        /**
         * Requested symbols not yet answered by a quote that was not skipped. Whatever is left at
         * document end is reported as UNKNOWN_SYMBOL.
         */
        private Set<String> remainingSymbols;
        /**
         * The full request array, attached to request-wide error events.
         */
        private String[] symbols;
        /**
         * Text collected for the element being read; SAX may deliver one element's text in several
         * characters calls, so the pieces are appended here.
         */
        private StringBuilder elementValue;
        /**
         * Becomes false when the current quote's status attribute is not ok. At the quote end tag
         * it decides between onResponse and an UNKNOWN_SYMBOL error.
         */
        private boolean okQuote = true;
        /**
         * Set when the returned symbol does not match a plain request symbol. While it is set,
         * field elements are ignored and no event is raised for the quote.
         */
        private boolean skipQuote = false;
        /**
         * Set by any exception, errors, xcpt or error start tag. It suppresses the UNKNOWN_SYMBOL
         * events at document end, because a request-wide error has already been reported.
         */
        private boolean processedError = false;

        /**
         * Creates a processor for the given response stream.
         * 
         * @param inputStream
         *            {@link InputStream} implementation
         * @param listener
         *            {@link QuoteRequestListener} implementation
         * @param turnAroundKey
         *            The turn around key for this request.
         * @param requestSymbols
         *            An array of {@link String} representing symbols used for
         *            this request.
         */
        public QuoteSaxProcessor(InputStream inputStream,
                QuoteRequestListener listener, Long turnAroundKey,
                String[] requestSymbols) {
            // The processor holds the stream but never closes it; getProcessInputStream closes it
            // after process returns.
            this.quoteStream = inputStream;
            this.quoteRequestListener = listener;
            this.elementValue = new StringBuilder();
            this.turnAround = turnAroundKey;
            setSymbols(requestSymbols);
        }

        /**
         * Copies the requested symbols into a HashSet so that each answered symbol can be removed
         * in constant time. Duplicates collapse: for [AAA, AAA] the set holds one AAA, so a
         * missing duplicate is reported only once.
         */
        private void setSymbols(String[] requestSymbols) {
            int size = requestSymbols != null ? requestSymbols.length : 0;
            Set<String> remaining = new HashSet<String>(size);
            for (String remainingSymbol : requestSymbols) {
                remaining.add(remainingSymbol);
            }
            this.symbols = requestSymbols;
            this.remainingSymbols = remaining;
        }

        /**
         * Used by endDocument; it returns the set the processor works on, not a copy.
         */
        protected Set<String> getRemainingSymbols() {
            return remainingSymbols;
        }

        /**
         * Processes the quote response and raises events based on data
         * collected.
         * 
         * @throws IOException
         */
        public void process() throws IOException {
            // Any failure while configuring the factory or parsing is caught here and reported as
            // a single PARSE error for the whole symbol array, after which the method returns
            // normally. This includes an IOException from the stream and an exception thrown by
            // one of the handler methods.
            try {
                // A new factory is created for each parse and is left non-namespace-aware. The
                // parser may therefore report an empty localName, which is why every tag check
                // compares both localName and qualifiedName.
                SAXParserFactory factory = SAXParserFactory.newInstance();
                // remediate XXE vulnerability
                factory.setFeature(FEATURES_EXTERNAL_GENERAL_ENTITIES, false);
                // With DOCTYPE declarations disallowed, a reply that contains one fails to parse
                // and takes the PARSE path below.
                factory.setFeature(FEATURES_DISALLOW_DOCTYPE_DECL, true);
                SAXParser parser = factory.newSAXParser();
                // parse drives the callbacks below in document order: startElement, characters and
                // endElement for each element, then endDocument once the document is finished.
                parser.parse(quoteStream, this);
                parser = null;
                factory = null;
            } catch (Exception e) {
                // Quotes delivered through onResponse or onError before a parse failure are not
                // withdrawn; this event is added after them.
                quoteRequestListener.onError(new LightWeightSymbolEvent(
                        EVENT_SOURCE, StatusEnum.TYPE.ERROR, turnAround,
                        LightWeightCodes.LWAPI_ERROR.PARSE, symbols));
                if (log.isErrorEnabled()) {
                    log.error(LoggingUtil.sanitize("Could not create parser, either format is incorrect or "
                            + "a valid parser is not available:" + turnAround), e);
                }
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.xml.sax.helpers.DefaultHandler#startDocument()
         */
        @Override
        public void startDocument() throws SAXException {
            // Nothing extra happens at document start; the per-request state is set up in the
            // constructor.
            super.startDocument();
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.xml.sax.helpers.DefaultHandler#endDocument()
         */
        @Override
        public void endDocument() throws SAXException {
            // Runs after the last element. Unless an error element was seen, every symbol still in
            // remainingSymbols gets its own UNKNOWN_SYMBOL event. For a request [AAA, BBB] whose
            // reply holds only an ok quote for AAA, the listener gets onResponse for AAA and then
            // this error for BBB. HashSet iteration order is unspecified, so with several missing
            // symbols the order of these events is too.
            super.endDocument();
            if (!this.processedError) {
                for (String s : getRemainingSymbols()) {
                    quoteRequestListener
                            .onError(new LightWeightSymbolEvent(
                                    EVENT_SOURCE, StatusEnum.TYPE.ERROR,
                                    turnAround,
                                    LightWeightCodes.LWAPI_ERROR.UNKNOWN_SYMBOL,
                                    s));
                }
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String,
         * java.lang.String, java.lang.String, org.xml.sax.Attributes)
         */
        @Override
        public void startElement(String uri, String localName,
                String qualifiedName, Attributes attributes)
                throws SAXException {
            super.startElement(uri, localName, qualifiedName, attributes);
            // The value of an element is only the text after its start tag.
            elementValue.setLength(0);
            // new quote element
            if (!localName.equalsIgnoreCase("quote")
                    && !qualifiedName.equalsIgnoreCase("quote")) {
                // A start tag other than quote is only checked for error markers. Ordinary field
                // tags need no work here, because characters gathers their text and endElement
                // handles it.
                if (localName.equalsIgnoreCase("exception")
                        || qualifiedName.equalsIgnoreCase("exception")) {
                    // An exception element is reported once, with WRONG_USERNAMEPASSWORD, for the
                    // whole symbol array.
                    this.processedError = true;
                    quoteRequestListener
                            .onError(new LightWeightSymbolEvent(
                                    EVENT_SOURCE, StatusEnum.TYPE.ERROR,
                                    turnAround,
                                    LightWeightCodes.LWAPI_ERROR.WRONG_USERNAMEPASSWORD,
                                    this.symbols));
                } else if (localName.equalsIgnoreCase("errors")
                        || qualifiedName.equalsIgnoreCase("errors")
                        || localName.equalsIgnoreCase("xcpt")
                        || qualifiedName.equalsIgnoreCase("xcpt")
                        || localName.equalsIgnoreCase("error")
                        || qualifiedName.equalsIgnoreCase("error")) {
                    // Each errors, xcpt or error start tag raises its own event, so an errors
                    // element wrapping an error element produces two events.
                    this.processedError = true;
                    // A code attribute of 409 gives NOT_LOGGED_IN; any other code, or no code at
                    // all, gives UNKNOWN. StringUtils.equalsIgnoreCase returns false for a missing
                    // attribute instead of throwing.
                    if (StringUtils.equalsIgnoreCase(
                            attributes.getValue("code"), "409")) {
                        quoteRequestListener
                                .onError(new LightWeightSymbolEvent(
                                        EVENT_SOURCE, StatusEnum.TYPE.ERROR,
                                        turnAround,
                                        LightWeightCodes.LWAPI_ERROR.NOT_LOGGED_IN,
                                        symbols));
                    } else {
                        quoteRequestListener
                                .onError(new LightWeightSymbolEvent(
                                        EVENT_SOURCE, StatusEnum.TYPE.ERROR,
                                        turnAround,
                                        LightWeightCodes.LWAPI_ERROR.UNKNOWN,
                                        symbols));
                    }
                }
            } else {
                // New quote
                requestSymbol = attributes.getValue("request");
                // The quote starts with the request attribute as its symbol; endElement compares
                // this with the symbol element's text to decide whether to skip the quote.
                quote = new LightWeightQuote(requestSymbol);
                // Each quote element is expected to carry a status attribute; ok in any case
                // counts as ok. This line only ever clears okQuote, so it relies on the reset made
                // at the end of the previous quote.
                String status = attributes.getValue("status");
                if (!status.equalsIgnoreCase("ok")) {
                    this.okQuote = false;
                }
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String,
         * java.lang.String, java.lang.String)
         */
        @Override
        public void endElement(String uri, String localName,
                String qualifiedName) throws SAXException {
            super.endElement(uri, localName, qualifiedName);
            // value carries the result of LightWeightUtil.convert to both addField calls in a
            // branch, so both entries hold the same object.
            Object value = null;
            // End tags of error elements skip all field handling and also leave elementValue
            // uncleared; the next start tag clears it.
            if (!localName.equalsIgnoreCase("exception")
                    && !qualifiedName.equalsIgnoreCase("exception")
                    && !localName.equalsIgnoreCase("errors")
                    && !qualifiedName.equalsIgnoreCase("errors")
                    && !localName.equalsIgnoreCase("xcpt")
                    && !qualifiedName.equalsIgnoreCase("xcpt")
                    && !localName.equalsIgnoreCase("error")
                    && !qualifiedName.equalsIgnoreCase("error")) {
                // The symbol element is processed before the skip check, and whatever the skip
                // state is.
                if (localName.equalsIgnoreCase(SYMBOL)
                        || qualifiedName.equalsIgnoreCase(SYMBOL)) {
                    String symbol = elementValue.toString();
                    if (log.isTraceEnabled()) {
                        log.trace(LoggingUtil.sanitize("Processing for symbol: " + symbol));
                    }
                    // A returned symbol that differs from the requested one, ignoring case, marks
                    // the quote as skipped unless the requested symbol contains '!'. For request
                    // abc and returned ABC the quote is kept; for request ABC and returned ABD it
                    // is skipped; for request !123, any returned symbol is kept.
                    if (!symbol.equalsIgnoreCase(quote.getSymbol())
                            && !quote.getSymbol().contains("!")) {
                        this.skipQuote = true;
                    }
                    // From this point quote.getSymbol() is the returned symbol, and the quote's
                    // events carry it. requestSymbol still holds the requested form, which is used
                    // for removal from remainingSymbols.
                    quote.setSymbol(symbol);
                    // Stored under both keys, like every field below: the QUOTEFIELDS entry, and
                    // the coded entry with its FIELDFORMAT.
                    quote.addField(QUOTEFIELDS.KEY_QUOTE_FIELD, symbol);
                    quote.addField(quoteFieldsToLrtFields[QUOTEFIELDS.KEY_QUOTE_FIELD
                            .ordinal()], FIELDFORMAT.STRING, symbol);
                }
                // The fields of a skipped quote are ignored from the symbol element onward;
                // elements that came before the symbol element in the same quote have already been
                // stored.
                if (!skipQuote) {
                    // There is one branch per known element name. An element whose name matches
                    // none of them, including the quote element itself, stores nothing.
                    if (COMPANY.equalsIgnoreCase(qualifiedName)
                            || COMPANY.equalsIgnoreCase(localName)) {
                        String company = elementValue.toString();
                        quote.addField(QUOTEFIELDS.COMPANY_QUOTE_FIELD, company);
                        quote.addField(quoteFieldsToLrtFields[QUOTEFIELDS.COMPANY_QUOTE_FIELD
                                .ordinal()], FIELDFORMAT.STRING, company);
                    } else if (EXCHANGE.equalsIgnoreCase(qualifiedName)
                            || EXCHANGE.equalsIgnoreCase(localName)) {
                        String listexg = elementValue.toString();
                        quote.addField(QUOTEFIELDS.LISTEXG_QUOTE_FIELD, listexg);
                        quote.addField(quoteFieldsToLrtFields[QUOTEFIELDS.LISTEXG_QUOTE_FIELD
                                .ordinal()], FIELDFORMAT.STRING, listexg);
                    } else if (CATEGORY_CODE.equalsIgnoreCase(qualifiedName)
                            || CATEGORY_CODE.equalsIgnoreCase(localName)) {
                        // The converted value goes to the QUOTEFIELDS entry, while the coded entry
                        // gets only the first character of the raw text, as a BYTE. This branch
                        // therefore needs at least one character of text.
                        quote.addField(QUOTEFIELDS.CATEGORY_QUOTE_FIELD,
                                LightWeightUtil.convert(elementValue.toString(),
                                        QUOTEFIELDS.CATEGORY_QUOTE_FIELD));
                        quote.addField(
                                quoteFieldsToLrtFields[QUOTEFIELDS.CATEGORY_QUOTE_FIELD
                                        .ordinal()], FIELDFORMAT.BYTE,
                                Character.valueOf(elementValue.toString()
                                        .charAt(0)));
                    } else if (EPS.equalsIgnoreCase(qualifiedName)
                            || EPS.equalsIgnoreCase(localName)) {
                        // Numeric fields are converted once by LightWeightUtil.convert, using the
                        // rules of the target QUOTEFIELDS constant, and the same result is stored
                        // under both keys as a DOUBLE.
                        value = LightWeightUtil.convert(elementValue.toString(),
                                QUOTEFIELDS.EPS_QUOTE_FIELD);
                        quote.addField(QUOTEFIELDS.EPS_QUOTE_FIELD, value);
                        quote.addField(
                                quoteFieldsToLrtFields[QUOTEFIELDS.EPS_QUOTE_FIELD
                                        .ordinal()], FIELDFORMAT.DOUBLE, value);
                    } else if (PE.equalsIgnoreCase(qualifiedName)
                            || PE.equalsIgnoreCase(localName)) {
                        value = LightWeightUtil.convert(elementValue.toString(),
                                QUOTEFIELDS.PERATIO_QUOTE_FIELD);
                        quote.addField(QUOTEFIELDS.PERATIO_QUOTE_FIELD, value);
                        quote.addField(
                                quoteFieldsToLrtFields[QUOTEFIELDS.PERATIO_QUOTE_FIELD
                                        .ordinal()], FIELDFORMAT.DOUBLE, value);
                    } else if (HIGH.equalsIgnoreCase(qualifiedName)
                            || HIGH.equalsIgnoreCase(localName)) {
                        value = LightWeightUtil.convert(elementValue.toString(),
                                QUOTEFIELDS.HIGH_QUOTE_FIELD);
                        quote.addField(QUOTEFIELDS.HIGH_QUOTE_FIELD, value);
                        // High, like the other price fields, is stored in the coded map as
                        // CIDFIELDDATA with the VALUE part.
                        quote.addField(
                                quoteFieldsToLrtFields[QUOTEFIELDS.HIGH_QUOTE_FIELD
                                        .ordinal()], FIELDFORMAT.CIDFIELDDATA,
                                value, CIDFIELDS.VALUE);
                    } else if (VOLUME.equalsIgnoreCase(qualifiedName)
                            || VOLUME.equalsIgnoreCase(localName)) {
                        // Total volume is converted with the TOTALVOL rules but stored in the
                        // coded map as a DOUBLE.
                        value = LightWeightUtil.convert(elementValue.toString(),
                                QUOTEFIELDS.TOTALVOL_QUOTE_FIELD);
                        quote.addField(QUOTEFIELDS.TOTALVOL_QUOTE_FIELD, value);
                        quote.addField(
                                quoteFieldsToLrtFields[QUOTEFIELDS.TOTALVOL_QUOTE_FIELD
                                        .ordinal()], FIELDFORMAT.DOUBLE, value);
                    } else if (BASE.equalsIgnoreCase(qualifiedName)
                            || BASE.equalsIgnoreCase(localName)) {
                        quote.addField(QUOTEFIELDS.BASE_QUOTE_FIELD,
                                LightWeightUtil.convert(elementValue.toString(),
                                        QUOTEFIELDS.BASE_QUOTE_FIELD));
                        // The same first-character BYTE handling as the category code, which
                        // likewise needs non-empty text.
                        quote.addField(
                                quoteFieldsToLrtFields[QUOTEFIELDS.BASE_QUOTE_FIELD
                                        .ordinal()], FIELDFORMAT.BYTE,
                                Character.valueOf(elementValue.toString()
                                        .charAt(0)));
                    } else if (DTE.equalsIgnoreCase(qualifiedName)
                            || DTE.equalsIgnoreCase(localName)) {
                        // The raw text is kept because the coded INT32 entry receives the string,
                        // not the converted value.
                        String strValue = elementValue.toString();
                        value = LightWeightUtil.convert(strValue,
                                QUOTEFIELDS.DTE_QUOTE_FIELD);
                        quote.addField(QUOTEFIELDS.DTE_QUOTE_FIELD, value);
                        // Only numeric text reaches the INT32 entry. 12 is stored, while empty
                        // text or a word is left out of the coded map; the QUOTEFIELDS entry is
                        // written in either case.
                        if (NumberUtils.isNumber(strValue)) {
                            quote.addField(
                                    quoteFieldsToLrtFields[QUOTEFIELDS.DTE_QUOTE_FIELD
                                            .ordinal()], FIELDFORMAT.INT32,
                                    strValue);
                        }
                    } else if (ANN_DIV.equalsIgnoreCase(qualifiedName)
                            || ANN_DIV.equalsIgnoreCase(localName)) {
                        value = LightWeightUtil.convert(elementValue.toString(),
                                QUOTEFIELDS.DIVANN_QUOTE_FIELD);
                        quote.addField(QUOTEFIELDS.DIVANN_QUOTE_FIELD, value);
                        quote.addField(
                                quoteFieldsToLrtFields[QUOTEFIELDS.DIVANN_QUOTE_FIELD
                                        .ordinal()], FIELDFORMAT.DOUBLE, value);
                    } else if (UNDERLIER.equalsIgnoreCase(qualifiedName)
                            || UNDERLIER.equalsIgnoreCase(localName)) {
                        String underlier = elementValue.toString();
                        quote.addField(QUOTEFIELDS.UNDERLYING_QUOTE_FIELD,
                                underlier);
                        quote.addField(
                                quoteFieldsToLrtFields[QUOTEFIELDS.UNDERLYING_QUOTE_FIELD
                                        .ordinal()], FIELDFORMAT.STRING,
                                underlier);
                    } else if (STRIKE.equalsIgnoreCase(qualifiedName)
                            || STRIKE.equalsIgnoreCase(localName)) {
                        value = LightWeightUtil.convert(elementValue.toString(),
                                QUOTEFIELDS.STRIKE_QUOTE_FIELD);
                        quote.addField(QUOTEFIELDS.STRIKE_QUOTE_FIELD, value);
                        quote.addField(
                                quoteFieldsToLrtFields[QUOTEFIELDS.STRIKE_QUOTE_FIELD
                                        .ordinal()], FIELDFORMAT.DOUBLE, value);
                    } else if (VWAP.equalsIgnoreCase(qualifiedName)
                            || VWAP.equalsIgnoreCase(localName)) {
                        value = LightWeightUtil.convert(elementValue.toString(),
                                QUOTEFIELDS.VWAP_QUOTE_FIELD);
                        quote.addField(QUOTEFIELDS.VWAP_QUOTE_FIELD, value);
                        quote.addField(
                                quoteFieldsToLrtFields[QUOTEFIELDS.VWAP_QUOTE_FIELD
                                        .ordinal()], FIELDFORMAT.DOUBLE, value);
                    } else if (CURRENCY_CODE.equalsIgnoreCase(qualifiedName)
                            || CURRENCY_CODE.equalsIgnoreCase(localName)) {
                        String currencycodeascii = elementValue.toString();
                        quote.addField(QUOTEFIELDS.CURRENCYCODEASCII_QUOTE_FIELD,
                                currencycodeascii);
                        quote.addField(
                                quoteFieldsToLrtFields[QUOTEFIELDS.CURRENCYCODEASCII_QUOTE_FIELD
                                        .ordinal()], FIELDFORMAT.STRING,
                                currencycodeascii);
                    } else if (AUTH_TOKEN.equalsIgnoreCase(qualifiedName)
                            || AUTH_TOKEN.equalsIgnoreCase(localName)) {
                        String authtoken = elementValue.toString();
                        quote.addField(QUOTEFIELDS.AUTHTOKEN_QUOTE_FIELD,
                                authtoken);
                        quote.addField(
                                quoteFieldsToLrtFields[QUOTEFIELDS.AUTHTOKEN_QUOTE_FIELD
                                        .ordinal()], FIELDFORMAT.STRING,
                                authtoken);
                    } else if (CUSIP.equalsIgnoreCase(qualifiedName)
                            || CUSIP.equalsIgnoreCase(localName)) {
                        String cusip = elementValue.toString();
                        quote.addField(QUOTEFIELDS.CUSIP_QUOTE_FIELD, cusip);
                        quote.addField(
                                quoteFieldsToLrtFields[QUOTEFIELDS.CUSIP_QUOTE_FIELD
                                        .ordinal()], FIELDFORMAT.STRING, cusip);
                    } else if (DIV_DATE.equalsIgnoreCase(qualifiedName)
                            || DIV_DATE.equalsIgnoreCase(localName)) {
                        // The dividend date is converted with the XDIVDATE rules and stored in the
                        // coded map as a DATE.
                        value = LightWeightUtil.convert(elementValue.toString(),
                                QUOTEFIELDS.XDIVDATE_QUOTE_FIELD);
                        quote.addField(QUOTEFIELDS.XDIVDATE_QUOTE_FIELD, value);
                        quote.addField(
                                quoteFieldsToLrtFields[QUOTEFIELDS.XDIVDATE_QUOTE_FIELD
                                        .ordinal()], FIELDFORMAT.DATE, value);
                    } else if (EXT_HOURS_TIME.equalsIgnoreCase(qualifiedName)
                            || EXT_HOURS_TIME.equalsIgnoreCase(localName)) {
                        // The extended hours time element fills the trade date-time field, not a
                        // field of its own.
                        value = LightWeightUtil.convert(elementValue.toString(),
                                QUOTEFIELDS.DATETIMETRADE_QUOTE_FIELD);
                        quote.addField(QUOTEFIELDS.DATETIMETRADE_QUOTE_FIELD,
                                value);
                        quote.addField(
                                quoteFieldsToLrtFields[QUOTEFIELDS.DATETIMETRADE_QUOTE_FIELD
                                        .ordinal()], FIELDFORMAT.DATE, value);
                    } else if (SETTLEMENT_DATE.equalsIgnoreCase(qualifiedName)
                            || SETTLEMENT_DATE.equalsIgnoreCase(localName)) {
                        // The settlement date is converted and stored as a DATE, the same way as
                        // the dividend date.
                        value = LightWeightUtil.convert(elementValue.toString(),
                                QUOTEFIELDS.DATETIMESETTLEMENT_QUOTE_FIELD);
                        quote.addField(
                                QUOTEFIELDS.DATETIMESETTLEMENT_QUOTE_FIELD,
                                value);
                        quote.addField(
                                quoteFieldsToLrtFields[QUOTEFIELDS.DATETIMESETTLEMENT_QUOTE_FIELD
                                        .ordinal()], FIELDFORMAT.DATE, value);
                    } else if (EXP.equalsIgnoreCase(qualifiedName)
                            || EXP.equalsIgnoreCase(localName)) {
                        // Expiration dates are turned into a string by convertExpirationDate, not
                        // by convert, and are stored as a STRING in both maps.
                        String expirationDate = LightWeightUtil
                                .convertExpirationDate(elementValue.toString());
                        quote.addField(QUOTEFIELDS.EXPIRATIONDATE_QUOTE_FIELD,
                                expirationDate);
                        quote.addField(
                                quoteFieldsToLrtFields[QUOTEFIELDS.EXPIRATIONDATE_QUOTE_FIELD
                                        .ordinal()], FIELDFORMAT.STRING, expirationDate);
                    } else if (SHARES.equalsIgnoreCase(qualifiedName)
                            || SHARES.equalsIgnoreCase(localName)) {
                        // convertShares returns a Long, and the INT32 coded entry receives its
                        // string form, so this branch needs a non-null result.
                        Long shares = LightWeightUtil.convertShares(elementValue
                                .toString());
                        quote.addField(QUOTEFIELDS.SHARES_QUOTE_FIELD, shares);
                        quote.addField(
                                quoteFieldsToLrtFields[QUOTEFIELDS.SHARES_QUOTE_FIELD
                                        .ordinal()], FIELDFORMAT.INT32,
                                shares.toString());
                    } else if (OPT_TYPE.equalsIgnoreCase(qualifiedName)
                            || OPT_TYPE.equalsIgnoreCase(localName)) {
                        // ISPUT is true only when the text is put in any case: Put gives true,
                        // call gives false. The coded entry keeps the raw text as a STRING.
                        String strValue = elementValue.toString();
                        quote.addField(QUOTEFIELDS.ISPUT_QUOTE_FIELD,
                                Boolean.valueOf(strValue.equalsIgnoreCase("put")));
                        quote.addField(
                                quoteFieldsToLrtFields[QUOTEFIELDS.ISPUT_QUOTE_FIELD
                                        .ordinal()], FIELDFORMAT.STRING,
                                strValue);
                    } else if (LOW.equalsIgnoreCase(qualifiedName)
                            || LOW.equalsIgnoreCase(localName)) {
                        value = LightWeightUtil.convert(elementValue.toString(),
                                QUOTEFIELDS.LOW_QUOTE_FIELD);
                        quote.addField(QUOTEFIELDS.LOW_QUOTE_FIELD, value);
                        quote.addField(
                                quoteFieldsToLrtFields[QUOTEFIELDS.LOW_QUOTE_FIELD
                                        .ordinal()], FIELDFORMAT.CIDFIELDDATA,
                                value, CIDFIELDS.VALUE);
                    } else if (OPEN.equalsIgnoreCase(qualifiedName)
                            || OPEN.equalsIgnoreCase(localName)) {
                        value = LightWeightUtil.convert(elementValue.toString(),
                                QUOTEFIELDS.OPEN_QUOTE_FIELD);
                        quote.addField(QUOTEFIELDS.OPEN_QUOTE_FIELD, value);
                        quote.addField(
                                quoteFieldsToLrtFields[QUOTEFIELDS.OPEN_QUOTE_FIELD
                                        .ordinal()], FIELDFORMAT.CIDFIELDDATA,
                                value, CIDFIELDS.VALUE);
                    } else if (PREV.equalsIgnoreCase(qualifiedName)
                            || PREV.equalsIgnoreCase(localName)) {
                        value = LightWeightUtil.convert(elementValue.toString(),
                                QUOTEFIELDS.PREV_QUOTE_FIELD);
                        quote.addField(QUOTEFIELDS.PREV_QUOTE_FIELD, value);
                        quote.addField(
                                quoteFieldsToLrtFields[QUOTEFIELDS.PREV_QUOTE_FIELD
                                        .ordinal()], FIELDFORMAT.CIDFIELDDATA,
                                value, CIDFIELDS.VALUE);
                    } else if (BID.equalsIgnoreCase(qualifiedName)
                            || BID.equalsIgnoreCase(localName)) {
                        value = LightWeightUtil.convert(elementValue.toString(),
                                QUOTEFIELDS.BID_QUOTE_FIELD);
                        quote.addField(QUOTEFIELDS.BID_QUOTE_FIELD, value);
                        quote.addField(
                                quoteFieldsToLrtFields[QUOTEFIELDS.BID_QUOTE_FIELD
                                        .ordinal()], FIELDFORMAT.CIDFIELDDATA,
                                value, CIDFIELDS.VALUE);
                    } else if (BID_SIZE.equalsIgnoreCase(qualifiedName)
                            || BID_SIZE.equalsIgnoreCase(localName)) {
                        // Sizes need convert to return a Long here. The cast turns it into a
                        // double for the coded CIDFIELDDATA entry with the SIZE part, so 300
                        // becomes 300.0.
                        value = LightWeightUtil.convert(elementValue.toString(),
                                QUOTEFIELDS.BIDSIZE_QUOTE_FIELD);
                        quote.addField(QUOTEFIELDS.BIDSIZE_QUOTE_FIELD, value);
                        quote.addField(quoteFieldsToLrtFields[QUOTEFIELDS.BIDSIZE_QUOTE_FIELD
                                .ordinal()], FIELDFORMAT.CIDFIELDDATA, Double
                                .valueOf(((Long) value).doubleValue()),
                                CIDFIELDS.SIZE);
                    } else if (BID_TIME.equalsIgnoreCase(qualifiedName)
                            || BID_TIME.equalsIgnoreCase(localName)) {
                        // The bid time shares the bid price's code and is stored with the TIME
                        // part.
                        value = LightWeightUtil.convert(elementValue.toString(),
                                QUOTEFIELDS.DATETIMEBID_QUOTE_FIELD);
                        quote.addField(QUOTEFIELDS.DATETIMEBID_QUOTE_FIELD,
                                value);
                        quote.addField(
                                quoteFieldsToLrtFields[QUOTEFIELDS.DATETIMEBID_QUOTE_FIELD
                                        .ordinal()], FIELDFORMAT.CIDFIELDDATA,
                                value, CIDFIELDS.TIME);
                    } else if (BEXG.equalsIgnoreCase(qualifiedName)
                            || BEXG.equalsIgnoreCase(localName)) {
                        // The bid exchange is kept as raw text in both maps and tagged EXCHANGE in
                        // the coded one.
                        String bidexg = elementValue.toString();
                        quote.addField(QUOTEFIELDS.BIDEXCHANGE_QUOTE_FIELD,
                                bidexg);
                        quote.addField(
                                quoteFieldsToLrtFields[QUOTEFIELDS.BIDEXCHANGE_QUOTE_FIELD
                                        .ordinal()], FIELDFORMAT.CIDFIELDDATA,
                                bidexg, CIDFIELDS.EXCHANGE);
                    } else if (ASK.equalsIgnoreCase(qualifiedName)
                            || ASK.equalsIgnoreCase(localName)) {
                        value = LightWeightUtil.convert(elementValue.toString(),
                                QUOTEFIELDS.ASK_QUOTE_FIELD);
                        quote.addField(QUOTEFIELDS.ASK_QUOTE_FIELD, value);
                        quote.addField(
                                quoteFieldsToLrtFields[QUOTEFIELDS.ASK_QUOTE_FIELD
                                        .ordinal()], FIELDFORMAT.CIDFIELDDATA,
                                value, CIDFIELDS.VALUE);
                    } else if (ASK_SIZE.equalsIgnoreCase(qualifiedName)
                            || ASK_SIZE.equalsIgnoreCase(localName)) {
                        // The same Long-to-double conversion as the bid size, with the SIZE part
                        // under the ask code.
                        value = LightWeightUtil.convert(elementValue.toString(),
                                QUOTEFIELDS.ASKSIZE_QUOTE_FIELD);
                        quote.addField(QUOTEFIELDS.ASKSIZE_QUOTE_FIELD, value);
                        quote.addField(quoteFieldsToLrtFields[QUOTEFIELDS.ASKSIZE_QUOTE_FIELD
                                .ordinal()], FIELDFORMAT.CIDFIELDDATA, Double
                                .valueOf(((Long) value).doubleValue()),
                                CIDFIELDS.SIZE);
                    } else if (ASK_TIME.equalsIgnoreCase(qualifiedName)
                            || ASK_TIME.equalsIgnoreCase(localName)) {
                        // The ask time shares the ask price's code and is stored with the TIME
                        // part.
                        value = LightWeightUtil.convert(elementValue.toString(),
                                QUOTEFIELDS.DATETIMEASK_QUOTE_FIELD);
                        quote.addField(QUOTEFIELDS.DATETIMEASK_QUOTE_FIELD,
                                value);
                        quote.addField(
                                quoteFieldsToLrtFields[QUOTEFIELDS.DATETIMEASK_QUOTE_FIELD
                                        .ordinal()], FIELDFORMAT.CIDFIELDDATA,
                                value, CIDFIELDS.TIME);
                    } else if (AEXG.equalsIgnoreCase(qualifiedName)
                            || AEXG.equalsIgnoreCase(localName)) {
                        // The ask exchange is kept as raw text and tagged EXCHANGE under the ask
                        // code.
                        String askexg = elementValue.toString();
                        quote.addField(QUOTEFIELDS.ASKEXCHANGE_QUOTE_FIELD,
                                askexg);
                        quote.addField(
                                quoteFieldsToLrtFields[QUOTEFIELDS.ASKEXCHANGE_QUOTE_FIELD
                                        .ordinal()], FIELDFORMAT.CIDFIELDDATA,
                                askexg, CIDFIELDS.EXCHANGE);
                    } else if (RECENT.equalsIgnoreCase(qualifiedName)
                            || RECENT.equalsIgnoreCase(localName)) {
                        // The recent element supplies the last trade price.
                        value = LightWeightUtil.convert(elementValue.toString(),
                                QUOTEFIELDS.LAST_QUOTE_FIELD);
                        quote.addField(QUOTEFIELDS.LAST_QUOTE_FIELD, value);
                        quote.addField(
                                quoteFieldsToLrtFields[QUOTEFIELDS.LAST_QUOTE_FIELD
                                        .ordinal()], FIELDFORMAT.CIDFIELDDATA,
                                value, CIDFIELDS.VALUE);
                    } else if (TRADE_SIZE.equalsIgnoreCase(qualifiedName)
                            || TRADE_SIZE.equalsIgnoreCase(localName)) {
                        // Trade size needs a Long from convert, which is turned into a double as
                        // for the bid and ask sizes.
                        value = LightWeightUtil.convert(elementValue.toString(),
                                QUOTEFIELDS.LASTSIZE_QUOTE_FIELD);
                        quote.addField(QUOTEFIELDS.LASTSIZE_QUOTE_FIELD, value);
                        quote.addField(
                                quoteFieldsToLrtFields[QUOTEFIELDS.LASTSIZE_QUOTE_FIELD
                                        .ordinal()], FIELDFORMAT.CIDFIELDDATA,
                                Double.valueOf(((Long) value).doubleValue()),
                                CIDFIELDS.SIZE);
                    } else if (TIME.equalsIgnoreCase(qualifiedName)
                            || TIME.equalsIgnoreCase(localName)) {
                        // The plain time element is the last trade time, stored with the TIME part
                        // under the last price's code.
                        value = LightWeightUtil.convert(elementValue.toString(),
                                QUOTEFIELDS.DATETIMELAST_QUOTE_FIELD);
                        quote.addField(QUOTEFIELDS.DATETIMELAST_QUOTE_FIELD,
                                value);
                        quote.addField(
                                quoteFieldsToLrtFields[QUOTEFIELDS.DATETIMELAST_QUOTE_FIELD
                                        .ordinal()], FIELDFORMAT.CIDFIELDDATA,
                                value, CIDFIELDS.TIME);
                    } else if (TEXG.equalsIgnoreCase(qualifiedName)
                            || TEXG.equalsIgnoreCase(localName)) {
                        // The trade exchange is tagged EXCHANGE under the last price's code.
                        String lastexg = elementValue.toString();
                        quote.addField(QUOTEFIELDS.LASTEXCHANGE_QUOTE_FIELD,
                                lastexg);
                        quote.addField(
                                quoteFieldsToLrtFields[QUOTEFIELDS.LASTEXCHANGE_QUOTE_FIELD
                                        .ordinal()], FIELDFORMAT.CIDFIELDDATA,
                                lastexg, CIDFIELDS.EXCHANGE);
                    } else if (OLD_SETTLE.equalsIgnoreCase(qualifiedName)
                            || OLD_SETTLE.equalsIgnoreCase(localName)) {
                        // The old settle element fills the settlement field and is the only branch
                        // that stores CIDPRICEFIELDDATA.
                        value = LightWeightUtil.convert(elementValue.toString(),
                                QUOTEFIELDS.SETTLEMENT_QUOTE_FIELD);
                        quote.addField(QUOTEFIELDS.SETTLEMENT_QUOTE_FIELD, value);
                        quote.addField(
                                quoteFieldsToLrtFields[QUOTEFIELDS.SETTLEMENT_QUOTE_FIELD
                                        .ordinal()], FIELDFORMAT.CIDPRICEFIELDDATA,
                                value, CIDFIELDS.VALUE);
                    } else if (NAV.equalsIgnoreCase(qualifiedName)
                            || NAV.equalsIgnoreCase(localName)) {
                        value = LightWeightUtil.convert(elementValue.toString(),
                                QUOTEFIELDS.NAV_QUOTE_FIELD);
                        quote.addField(QUOTEFIELDS.NAV_QUOTE_FIELD, value);
                        quote.addField(
                                quoteFieldsToLrtFields[QUOTEFIELDS.NAV_QUOTE_FIELD
                                        .ordinal()], FIELDFORMAT.CIDFIELDDATA,
                                value, CIDFIELDS.VALUE);
                    }
                } else {
                    // Skipped elements are only traced; nothing is stored.
                    if (log.isTraceEnabled()) {
                        log.trace(LoggingUtil.sanitize("Skipping node with localName:"
                                + localName + ", qualifiedName:" + qualifiedName));
                    }
                }

                // The quote end tag reports the finished quote. It is checked after the field
                // chain, and since quote matches none of the field names, no field is stored for
                // it.
                if (localName.equalsIgnoreCase("quote")
                        || qualifiedName.equalsIgnoreCase("quote")) { // EVENT
                                                                      // calls
                                                                      // for
                                                                      // quotes
                    if (!skipQuote) {
                        // onResponse receives a QuoteEvent carrying the returned symbol, the built
                        // quote and the request's turnaround key.
                        if (okQuote) {
                            QuoteEvent quoteEvent = new QuoteEvent(EVENT_SOURCE,
                                    StatusEnum.TYPE.SUCCESS, quote.getSymbol(),
                                    quote);
                            quoteEvent.setTurnAround(turnAround);
                            quoteRequestListener.onResponse(quoteEvent);
                        } else {
                            // okQuote is reset here, once the failing quote has been reported,
                            // and when a quote is skipped. The next quote then starts out as ok.
                            okQuote = true;
                            quoteRequestListener
                                    .onError(new LightWeightSymbolEvent(
                                            EVENT_SOURCE, StatusEnum.TYPE.ERROR,
                                            turnAround,
                                            LightWeightCodes.LWAPI_ERROR.UNKNOWN_SYMBOL,
                                            quote.getSymbol()));
                        }
                        // Both ok and failed quotes remove their requested symbol, so endDocument
                        // does not report them a second time. Removal uses the exact request
                        // attribute; if it differs from the symbol passed in, that symbol stays in
                        // the set and is reported again at document end.
                        remainingSymbols.remove(requestSymbol);
                    } else {
                        // A skipped quote raises no event and leaves its requested symbol in
                        // remainingSymbols, so endDocument reports it as UNKNOWN_SYMBOL unless an
                        // error element was seen.
                        this.skipQuote = false;
                        this.okQuote = true;
                        if (log.isDebugEnabled()) {
                            log.debug(LoggingUtil.sanitize("Skipping quote for symbol:"
                                    + quote.getSymbol()));
                        }
                    }
                }
                // The text buffer is cleared at the end of every other element, as well as at
                // every start tag, so each field element's value is the text inside it.
                elementValue.setLength(0);
            }
        }

        /**
         * Stores one converted value when the element name, local or qualified, matches
         * responseField. Unlike the branches in endElement, it writes only the QUOTEFIELDS entry,
         * through putField, and stores nothing when convert returns null.
         */
        private void addField(Quote quote, String localName,
                String qualifiedName, String responseField,
                QUOTEFIELDS quoteField, String value) {
            if (qualifiedName.equalsIgnoreCase(responseField)
                    || localName.equalsIgnoreCase(responseField)) {
                Object convertedValue = LightWeightUtil.convert(value, quoteField);
                if (convertedValue != null) {
                    quote.putField(quoteField, convertedValue);
                }
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
         */
        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException {
            super.characters(ch, start, length);
            // Appending instead of replacing keeps every chunk of one element's text, for example
            // a price delivered as 12 and then .5 becomes 12.5.
            elementValue.append(ch, start, length);
        }

    }

    /**
     * Overridden method that disconnects or otherwise runs disconnect commands
     * when closing resources tied to the resource managers
     */
    @Override
    public void disconnect() throws ResourceManagerException {
        // Only delegates to the base class. The manager keeps no instance state, and each request
        // opens and disconnects its own connection.
        super.disconnect();
    }

    @Override
    public String resourceLocationSettings() {
        // The fragment is fixed, so every request made by this manager uses the same fields and
        // formats.
        return QUOTE_RESOURCE_LOCATION_SETTINGS;
    }

    @Override
    public SERVICE getService() {
        // Identifies this manager as the QUOTE service.
        return SERVICE.QUOTE;
    }

    @Override
    public void requestOptionMonths(String symbol,
            OptionMonthsListener optionMonthsListener, QuoteRequest quoteRequest) {
        // This manager only serves snapshot requests. Option months, option roots, subscriptions,
        // chain subscriptions and key lookups throw NotSupportedException without calling the
        // listener.
        throw new NotSupportedException();
    }

    @Override
    public void requestStockOptionRoots(String symbol,
            StockOptionRootsListener stockOptionRootsListener) {
        // Option roots are not offered by this manager.
        throw new NotSupportedException();
    }

    @Override
    public void subscribe(String symbol, QuoteListener quoteListener) {
        // Streaming subscriptions are not offered; request delivers one-off snapshots instead.
        throw new NotSupportedException();
    }

    @Override
    public void subscribeChain(String symbol, QuoteListener quoteListener,
            QuoteRequest quoteRequest) {
        // Chain subscriptions are not offered either.
        throw new NotSupportedException();
    }

    @Override
    public void unsubscribe(String symbol, QuoteListener quoteListener) {
        // There is nothing to unsubscribe from, because subscribe never succeeds.
        throw new NotSupportedException();
    }

    @Override
    public void unsubscribeChain(String symbol, QuoteListener quoteListener,
            QuoteRequest quoteRequest) {
        // Likewise, there is nothing to unsubscribe from, because subscribeChain never succeeds.
        throw new NotSupportedException();
    }

    @Override
    public void keyLookup(String key, LOOKUPTYPE keyType,
            QuoteKeyListener quoteKeyListener) {
        // Key lookups are not offered by this manager.
        throw new NotSupportedException();
    }

}
