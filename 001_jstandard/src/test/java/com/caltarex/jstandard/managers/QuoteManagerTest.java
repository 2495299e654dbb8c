/*
 * Tests the quote and trigger managers, created and connected through the Dbc test helper:
 * streaming subscriptions, snapshots, option chains, option months, stock option roots, key
 * lookups and quote triggers. Each test records its callbacks in a Recorder. next() asserts on the
 * very next call, while await skips ahead to a named method, so the choice between them fixes how
 * strict the expected order is. status returns the event's status as an Object, so it can be
 * compared against the different code enums in DbcCodes.
 */
package com.caltarex.jstandard.managers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.junit.Test;

import com.caltarex.jstandard.beans.quote.CATEGORY;
import com.caltarex.jstandard.beans.quote.DefaultQuoteRequest;
import com.caltarex.jstandard.beans.quote.LOOKUPTYPE;
import com.caltarex.jstandard.beans.quote.QUOTEFIELDS;
import com.caltarex.jstandard.beans.quote.Quote;
import com.caltarex.jstandard.beans.quote.QuoteRequest;
import com.caltarex.jstandard.event.OptionMonthsEvent;
import com.caltarex.jstandard.event.OptionMonthsListener;
import com.caltarex.jstandard.event.QuoteEvent;
import com.caltarex.jstandard.event.QuoteKeyListener;
import com.caltarex.jstandard.event.QuoteListener;
import com.caltarex.jstandard.event.QuoteRequestListener;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.event.StatusEvent;
import com.caltarex.jstandard.event.StockOptionRootsListener;
import com.caltarex.jstandard.event.SymbolEvent;
import com.caltarex.jstandard.event.TriggeredQuoteEvent;
import com.caltarex.jstandard.event.TriggeredQuoteEventListener;
import com.caltarex.jstandard.managers.dbc.DbcCodes;
import com.caltarex.jstandard.managers.dbc.DbcQuote;
import com.caltarex.jstandard.testsupport.Dbc;
import com.caltarex.jstandard.testsupport.Recorder;

/**
 * Quotes and triggers through the factory against the native stand-in and stub-data/quotes.txt.
 */
public class QuoteManagerTest {

    /**
     * The four members expected in the stock option chain. The last has a different root, which
     * the roots test expects as its second root.
     */
    private static final String[] IBM_OPTIONS = {"IBM250117C150", "IBM250117P150", "IBM250321C155", "IBM1250321C100"};

    /**
     * Returns Object, so assertEquals can compare it with DBCAPI, eSTATUS or DBCAPI_ERROR values
     * alike.
     */
    private static Object status(Recorder.Call call) {
        return call.<StatusEvent>arg(0).getStatus();
    }

    /**
     * Converts any Number to double, so Long and Double fields can be compared within a delta.
     */
    private static double number(Quote quote, QUOTEFIELDS field) {
        return ((Number) quote.getField(field)).doubleValue();
    }

    /**
     * Chain and option month calls read the chain type from the request; without it they are
     * refused, as the chain test shows.
     */
    private static QuoteRequest chain(long turnAround, QuoteRequest.CHAIN_TYPE type) {
        QuoteRequest request = new DefaultQuoteRequest(turnAround);
        request.setChainType(type);
        return request;
    }

    @Test
    public void subscribeStreamsEachQuoteRecordUntilUnsubscribed() throws Exception {
        QuoteManager manager = Dbc.factory().createQuoteManager();
        Dbc.connect(manager);
        Recorder r = new Recorder();
        QuoteListener listener = r.listener(QuoteListener.class);

        manager.subscribe("IBM", listener);
        // The very first callback after subscribe must carry SUCCESS.
        assertEquals(DbcCodes.DBCAPI.SUCCESS, status(r.next()));
        Quote first = r.await("onUpdate").<QuoteEvent>arg(0).getQuote();
        assertEquals("IBM", first.getSymbol());
        assertEquals(CATEGORY.STOCK, first.getField(QUOTEFIELDS.CATEGORY_QUOTE_FIELD));
        assertEquals("International Business Machines", first.getField(QUOTEFIELDS.COMPANY_QUOTE_FIELD));
        assertEquals(149.90, number(first, QUOTEFIELDS.BID_QUOTE_FIELD), 1e-9);
        assertEquals(150.10, number(first, QUOTEFIELDS.ASK_QUOTE_FIELD), 1e-9);
        assertEquals(100L, first.getField(QUOTEFIELDS.LASTSIZE_QUOTE_FIELD));
        assertEquals(120000.0, number(first, QUOTEFIELDS.TOTALVOL_QUOTE_FIELD), 1e-9);
        // The second and third updates carry last prices of 150.30 and then 150.70.
        assertEquals(150.30, number(r.await("onUpdate").<QuoteEvent>arg(0).getQuote(), QUOTEFIELDS.LAST_QUOTE_FIELD), 1e-9);
        assertEquals(150.70, number(r.await("onUpdate").<QuoteEvent>arg(0).getQuote(), QUOTEFIELDS.LAST_QUOTE_FIELD), 1e-9);
        manager.unsubscribe("IBM", listener);
        // onDeleted must be the next call, so no update may come between the unsubscribe and its
        // acknowledgement.
        Recorder.Call deleted = r.next();
        assertEquals("onDeleted", deleted.method);
        assertEquals(DbcCodes.DBCAPI.SUCCESS, status(deleted));

        // An unknown symbol goes onAdded, then onError with INVALID_SYMBOL, then onDeleted, and
        // nothing follows within 500 ms.
        manager.subscribe("NOSUCH", listener);
        r.await("onAdded");
        assertEquals(DbcCodes.eSTATUS.INVALID_SYMBOL, status(r.await("onError")));
        assertEquals("onDeleted", r.next().method);
        assertTrue(r.drain(500).isEmpty());
        manager.disconnect();
    }

    @Test
    public void snapshotAnswersTheCurrentQuoteOrAnError() throws Exception {
        QuoteManager manager = Dbc.factory().createQuoteManager();
        Dbc.connect(manager);
        Recorder r = new Recorder();
        QuoteRequestListener listener = r.listener(QuoteRequestListener.class);

        manager.request("IBM", listener, new DefaultQuoteRequest(101L));
        assertEquals(DbcCodes.DBCAPI.SUCCESS, status(r.await("onRequested")));
        QuoteEvent response = r.await("onResponse").arg(0);
        assertEquals(Long.valueOf(101), response.getTurnAround());
        // The snapshot matches the last streamed values, with a last price of 150.70.
        assertEquals(150.70, number(response.getQuote(), QUOTEFIELDS.LAST_QUOTE_FIELD), 1e-9);
        assertEquals(150.60, number(response.getQuote(), QUOTEFIELDS.BID_QUOTE_FIELD), 1e-9);
        assertEquals("International Business Machines", response.getQuote().getField(QUOTEFIELDS.COMPANY_QUOTE_FIELD));
        assertEquals(StatusEnum.TYPE.SUCCESS, r.await("onComplete").<StatusEvent>arg(0).getType());

        manager.request("NOSUCH", listener, new DefaultQuoteRequest(102L));
        r.await("onRequested");
        assertEquals(DbcCodes.eSTATUS.INVALID_SYMBOL, status(r.await("onError")));
        Recorder.Call complete = r.next();
        assertEquals("onComplete", complete.method);
        // A failed snapshot still ends with onComplete, but its type is ERROR rather than SUCCESS.
        assertEquals(StatusEnum.TYPE.ERROR, complete.<StatusEvent>arg(0).getType());
        manager.disconnect();
    }

    @Test
    public void chainSubscribesAndUnsubscribesEachMember() throws Exception {
        QuoteManager manager = Dbc.factory().createQuoteManager();
        Dbc.connect(manager);
        Recorder r = new Recorder();
        QuoteListener listener = r.listener(QuoteListener.class);
        Set<String> options = new HashSet<String>(Arrays.asList(IBM_OPTIONS));

        manager.subscribeChain("IBM", listener, chain(103L, QuoteRequest.CHAIN_TYPE.STOCK_OPTIONS));
        Set<String> added = new HashSet<String>();
        Set<String> updated = new HashSet<String>();
        // onAdded and onUpdate for the four members may interleave, so calls are read until four
        // distinct symbols have been seen for each. Any call other than onAdded counts as an
        // update.
        while (added.size() < 4 || updated.size() < 4) {
            Recorder.Call call = r.next();
            (call.method.equals("onAdded") ? added : updated).add(call.<SymbolEvent>arg(0).getSymbol());
        }
        assertEquals(options, added);
        assertEquals(options, updated);
        // The unsubscribe uses a new turnaround, 104, and still deletes all four members.
        manager.unsubscribeChain("IBM", listener, chain(104L, QuoteRequest.CHAIN_TYPE.STOCK_OPTIONS));
        Set<String> deleted = new HashSet<String>();
        for (int i = 0; i < 4; i++) {
            deleted.add(r.await("onDeleted").<SymbolEvent>arg(0).getSymbol());
        }
        assertEquals(options, deleted);

        // Without a chain type the subscription is refused with INVALID_PARAM in onAdded followed
        // by onError; the matching unsubscribe is refused in onDeleted.
        manager.subscribeChain("IBM", listener, new DefaultQuoteRequest(105L));
        assertEquals(DbcCodes.DBCAPI_ERROR.INVALID_PARAM, status(r.await("onAdded")));
        assertEquals("onError", r.next().method);
        manager.unsubscribeChain("IBM", listener, new DefaultQuoteRequest(106L));
        Recorder.Call deletedError = r.next();
        assertEquals("onDeleted", deletedError.method);
        assertEquals(DbcCodes.DBCAPI_ERROR.INVALID_PARAM, status(deletedError));
        manager.disconnect();
    }

    @Test
    public void optionMonthsAndStockOptionRootsComeFromTheOptions() throws Exception {
        QuoteManager manager = Dbc.factory().createQuoteManager();
        Dbc.connect(manager);
        Recorder r = new Recorder();
        OptionMonthsListener months = r.listener(OptionMonthsListener.class);

        manager.requestOptionMonths("ES", months, chain(107L, QuoteRequest.CHAIN_TYPE.FUTURE_OPTIONS));
        r.await("onRequested");
        OptionMonthsEvent future = r.await("onResponse").arg(0);
        assertEquals("ES", future.getSymbol());
        // Future option months come as "MonYYYY" strings.
        assertEquals(Arrays.asList("Mar2025", "Jun2025"), future.getOptionMonths());
        r.await("onComplete");

        manager.requestOptionMonths("IBM", months, chain(108L, QuoteRequest.CHAIN_TYPE.STOCK_OPTIONS));
        r.await("onRequested");
        SimpleDateFormat from = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat to = new SimpleDateFormat("MMMyyyy");
        // The expected stock option months are formatted with the default-locale SimpleDateFormat,
        // not written as literals, so the month abbreviations follow the JVM's locale.
        assertEquals(Arrays.asList(to.format(from.parse("20250117")), to.format(from.parse("20250321"))),
                r.await("onResponse").<OptionMonthsEvent>arg(0).getOptionMonths());
        r.await("onComplete");

        manager.requestStockOptionRoots("IBM", r.listener(StockOptionRootsListener.class));
        r.await("onRequested");
        // The roots are read from the raw DbcQuote field whose type is 494. The last such field
        // wins, and if none exists roots stays null and the assertion fails.
        Iterator<DbcQuote.FieldItemImpl> fields = ((DbcQuote) r.await("onResponse").<QuoteEvent>arg(0).getQuote()).fieldIterator();
        String[] roots = null;
        while (fields.hasNext()) {
            DbcQuote.FieldItemImpl field = fields.next();
            if (field.getType() == 494) {
                roots = (String[]) field.getValue();
            }
        }
        assertArrayEquals(new String[] {"IBM", "IBM1"}, roots);
        assertEquals("IBM", r.await("onComplete").<SymbolEvent>arg(0).getSymbol());
        manager.disconnect();
    }

    @Test
    public void keyLookupConvertsIdentifiersBothWays() throws Exception {
        QuoteManager manager = Dbc.factory().createQuoteManager();
        Dbc.connect(manager);
        Recorder r = new Recorder();
        QuoteKeyListener listener = r.listener(QuoteKeyListener.class);

        manager.keyLookup("459200101", LOOKUPTYPE.CUSIP, listener);
        r.await("onRequested");
        // A CUSIP lookup gives the symbol, and SYM_TO_CUSIP turns it back into the same CUSIP.
        assertArrayEquals(new String[] {"IBM"}, r.await("onResponse").<SymbolEvent>arg(0).getSymbols());
        r.await("onComplete");
        manager.keyLookup("IBM", LOOKUPTYPE.SYM_TO_CUSIP, listener);
        assertArrayEquals(new String[] {"459200101"}, r.await("onResponse").<SymbolEvent>arg(0).getSymbols());
        r.await("onComplete");
        // The 21-character OSI key, padded with spaces, maps to the chain's short option symbol.
        manager.keyLookup("IBM   250117C00150000", LOOKUPTYPE.OSI21, listener);
        assertEquals("IBM250117C150", r.await("onResponse").<SymbolEvent>arg(0).getSymbol());
        r.await("onComplete");

        manager.keyLookup("000000000", LOOKUPTYPE.CUSIP, listener);
        r.await("onRequested");
        // For an unknown key, the call right after onRequested carries SYM_KEY_NOT_FOUND, and
        // onComplete follows it.
        assertEquals(DbcCodes.DBCAPI_ERROR.SYM_KEY_NOT_FOUND, status(r.next()));
        assertEquals("onComplete", r.next().method);
        manager.disconnect();
    }

    @Test
    public void triggerIsAcknowledgedFiresListedAndRemoved() throws Exception {
        TriggeredQuoteEventManager manager = Dbc.factory().createTriggeredQuoteEventManager();
        Dbc.connect(manager);
        Recorder r = new Recorder();
        TriggeredQuoteEventListener listener = r.listener(TriggeredQuoteEventListener.class);

        // The trigger watches the last price rising above 150, and its updates follow the
        // acknowledgement.
        manager.addTrigger("{\"triggerID\": 7001, \"triggerName\": \"ibm-above-150\", \"symbol\": \"IBM\", "
                + "\"field\": \"last\", \"above\": 150}", listener);
        assertEquals(StatusEnum.TYPE.SUCCESS, r.next().<StatusEvent>arg(0).getType());
        assertEquals("ibm-above-150", r.await("onTriggerAcknowledged").<TriggeredQuoteEvent>arg(0).getTriggerName());
        assertEquals(150.30, number(r.await("onUpdate").<QuoteEvent>arg(0).getQuote(), QUOTEFIELDS.LAST_QUOTE_FIELD), 1e-9);
        assertEquals(150.70, number(r.await("onUpdate").<QuoteEvent>arg(0).getQuote(), QUOTEFIELDS.LAST_QUOTE_FIELD), 1e-9);
        // listAllTriggers returns text that holds the quoted trigger name; after removal it is
        // "[]".
        assertTrue(manager.listAllTriggers("IBM").contains("\"ibm-above-150\""));
        manager.removeTrigger("ibm-above-150", listener);
        assertEquals(StatusEnum.TYPE.SUCCESS, r.await("onTriggerRemoved").<StatusEvent>arg(0).getType());
        // Removing a trigger also sends another onTriggerAcknowledged, which is consumed here.
        r.await("onTriggerAcknowledged");
        assertEquals("[]", manager.listAllTriggers("IBM"));

        // Truncated JSON is refused in onTriggerAdded with TRIGGER_FIELDS_NOT_SPECIFIED, and
        // onError comes next.
        manager.addTrigger("{\"triggerID\": 7002, \"triggerName\"", listener);
        assertEquals(DbcCodes.DBCAPI_ERROR.TRIGGER_FIELDS_NOT_SPECIFIED, status(r.await("onTriggerAdded")));
        assertEquals("onError", r.next().method);
        // JSON that parses but names an unknown symbol is first added with SUCCESS. The rejection
        // comes later as onError, whose event is also a TriggeredQuoteEvent that carries the
        // trigger's name.
        manager.addTrigger("{\"triggerID\": 7003, \"triggerName\": \"bad\", \"symbol\": \"NOSUCH\"}", listener);
        assertEquals(StatusEnum.TYPE.SUCCESS, r.await("onTriggerAdded").<StatusEvent>arg(0).getType());
        Recorder.Call rejected = r.await("onError");
        assertEquals(StatusEnum.TYPE.ERROR, rejected.<StatusEvent>arg(0).getType());
        assertEquals("bad", rejected.<TriggeredQuoteEvent>arg(0).getTriggerName());
        manager.disconnect();
    }
}
