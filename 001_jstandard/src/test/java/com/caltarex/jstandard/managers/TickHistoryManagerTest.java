/*
 * Exercises TickHistoryManager end to end, with the results of each request arriving as callbacks
 * on a Recorder-backed listener. withManager creates a manager from the default factory, connects
 * it, runs one check and disconnects it in a finally block. range gives each request the same
 * 14:00–15:00 UTC window and attaches the options. Recorder.await discards every callback that
 * comes before the one it is waiting for, so each check waits for a request's data events first
 * and only then for its onComplete status. The tests cover segmented plain ticks, CID and flex
 * output, option filters, intraday bars, the dictionary and a symbol with no ticks.
 */
package com.caltarex.jstandard.managers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import com.caltarex.jstandard.beans.RequestOption;
import com.caltarex.jstandard.beans.RequestOption.OPERATORS;
import com.caltarex.jstandard.beans.flex.FlexData;
import com.caltarex.jstandard.beans.flex.FlexDataField;
import com.caltarex.jstandard.beans.history.HistoricalBar;
import com.caltarex.jstandard.beans.requestoption.DbcCidRequestOption;
import com.caltarex.jstandard.beans.requestoption.DbcColumnsRequestOption;
import com.caltarex.jstandard.beans.requestoption.DbcExchangeRequestOption;
import com.caltarex.jstandard.beans.requestoption.DbcForwardRequestOption;
import com.caltarex.jstandard.beans.requestoption.DbcPriceRangeRequestOption;
import com.caltarex.jstandard.beans.requestoption.DbcTradesOnlyRequestOption;
import com.caltarex.jstandard.beans.tick.DefaultHistoricalTickRequest;
import com.caltarex.jstandard.beans.tick.HistoricalTickRecord;
import com.caltarex.jstandard.beans.tick.HistoricalTickRecordCID;
import com.caltarex.jstandard.beans.tick.HistoricalTickRequest;
import com.caltarex.jstandard.beans.tick.IntradayHistoricalTickRequest;
import com.caltarex.jstandard.beans.tick.QuoteTickRecord;
import com.caltarex.jstandard.beans.tick.TradeTickRecord;
import com.caltarex.jstandard.beans.tick.TradeTickRecordCID;
import com.caltarex.jstandard.event.DictionaryEvent;
import com.caltarex.jstandard.event.HistoricalTickEvent;
import com.caltarex.jstandard.event.HistoricalTickFlexEvent;
import com.caltarex.jstandard.event.HistoricalTickListener;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.event.StatusEvent;
import com.caltarex.jstandard.testsupport.Dbc;
import com.caltarex.jstandard.testsupport.Recorder;

/**
 * Tick history through the factory and the native stand-in, which answers from
 * stub-data/ticks.txt: 16 IBM ticks on 2024-03-04 from 14:30 to 14:44 UTC, 10 of them trades.
 */
public class TickHistoryManagerTest {

    /**
     * Appends the "HH:mm:ss" text to the fixed test day to build an ISO-8601 UTC instant, so
     * at("14:31:10") is 14:31:10Z on that day. A malformed time makes Instant.parse throw
     * DateTimeParseException.
     */
    private static Date at(String time) {
        return Date.from(Instant.parse("2024-03-04T" + time + "Z"));
    }

    /**
     * The generic T returns the caller's own subclass, so calls such as setBarCount can follow
     * without a cast. Options are added in the order they are passed.
     */
    private static <T extends HistoricalTickRequest> T range(T request, RequestOption<?>... options) {
        request.setBeginDate(at("14:00:00"));
        request.setEndDate(at("15:00:00"));
        for (RequestOption<?> option : options) {
            request.addOption(option);
        }
        return request;
    }

    /** Connects a tick history manager, runs the checks, disconnects. */
    private interface Check {
        /**
         * Gets a connected manager, its recorder, and a listener proxy whose callbacks land in
         * that recorder. Any exception propagates, and the manager is still disconnected first.
         */
        void run(TickHistoryManager manager, Recorder r, HistoricalTickListener listener) throws Exception;
    }

    /**
     * Dbc.connect waits for onConnected and runs before the try, so a failed connect never reaches
     * disconnect. Each check gets a fresh Recorder, so callbacks from one test cannot leak into
     * the next.
     */
    private static void withManager(Check check) throws Exception {
        TickHistoryManager manager = Dbc.factory().createTickHistoryManager();
        Dbc.connect(manager);
        try {
            Recorder r = new Recorder();
            check.run(manager, r, r.listener(HistoricalTickListener.class));
        } finally {
            // This runs even when an assertion fails, so every test closes its connection.
            manager.disconnect();
        }
    }

    /**
     * Awaits the next onComplete and reads the status type from its first argument, which must be
     * a StatusEvent. Callers use it only after taking that request's data events, because await
     * throws away anything it skips.
     */
    private static StatusEnum.TYPE completion(Recorder r) throws InterruptedException {
        return ((StatusEvent) r.await("onComplete").arg(0)).getType();
    }

    @Test
    public void ticksComeInSegmentsAsPlainCidAndFlexRecords() throws Exception {
        withManager((manager, r, listener) -> {
            // With no options, all 16 ticks come back in two onTickRecordResponse segments, 11 and
            // then 5 (11 + 5 = 16).
            manager.request("IBM", listener, range(new DefaultHistoricalTickRequest(11L)));
            HistoricalTickEvent<HistoricalTickRecord> latest = r.await("onTickRecordResponse").arg(0);
            // the latest ten and the tick that shares the second of the earliest of them
            assertEquals(11, latest.getHistoricalTickList().size());
            // The first segment is not flagged as last, so a consumer has to keep listening until
            // a segment with isLastHistoricalTickList arrives.
            assertFalse(latest.isLastHistoricalTickList());
            HistoricalTickEvent<HistoricalTickRecord> rest = r.await("onTickRecordResponse").arg(0);
            assertTrue(rest.isLastHistoricalTickList());
            assertEquals(StatusEnum.TYPE.SUCCESS, completion(r));
            List<HistoricalTickRecord> earliest = rest.getHistoricalTickList();
            assertEquals(5, earliest.size());
            // Each record's getValue is cast to match its kind: index 2 of the earliest segment is
            // a trade and index 3 is a quote.
            TradeTickRecord trade = (TradeTickRecord) earliest.get(2).getValue();
            assertEquals(at("14:31:10"), earliest.get(2).getTime());
            assertEquals(187.2, trade.getPrice(), 1e-9);
            assertEquals(200, trade.getVolume());
            assertEquals(300, trade.getTotalVolume());
            assertEquals("Q", trade.getExchange());
            QuoteTickRecord quote = (QuoteTickRecord) earliest.get(3).getValue();
            assertEquals(HistoricalTickRecord.TYPE.QUOTE, earliest.get(3).getType());
            assertEquals(187.15, quote.getBidPrice(), 1e-9);
            assertEquals(400, quote.getAskSize());
            assertEquals("N", quote.getAskExchange());

            // Adding the CID option moves delivery to onTickRecordCIDResponse, and trades-only
            // drops the 6 quotes, leaving the 10 trades.
            manager.request("IBM", listener, range(new DefaultHistoricalTickRequest(12L),
                    new DbcCidRequestOption(true), new DbcTradesOnlyRequestOption(true)));
            HistoricalTickEvent<HistoricalTickRecordCID> cid = r.await("onTickRecordCIDResponse").arg(0);
            assertEquals(10, cid.getHistoricalTickList().size());
            HistoricalTickRecordCID<?> first = cid.getHistoricalTickList().get(0);
            assertEquals(1001, first.getSequenceNumber());
            assertEquals(2, first.getSequenceSeries());
            assertEquals(at("14:30:04"), first.getExchangeTime());
            // Qualifiers arrive as a four-element short array, which assertArrayEquals compares
            // element by element.
            assertArrayEquals(new short[] {1, 14, 0, 0}, ((TradeTickRecordCID) first.getValue()).getQualifiers());
            HistoricalTickRecordCID<?> second = cid.getHistoricalTickList().get(1);
            assertEquals(3, second.getSequenceNumber()); // numbered by its place among the ticks
            assertEquals(187.15, ((TradeTickRecordCID) second.getValue()).getVolumeWeightedAveragePrice(), 1e-9);
            assertEquals(StatusEnum.TYPE.SUCCESS, completion(r));

            // The columns option picks five flex fields in this order, the exchange option keeps
            // only ticks from exchange Z, and the result arrives as FlexData through
            // onTickRecordFlexResponse.
            manager.request("IBM", listener, range(new DefaultHistoricalTickRequest(13L),
                    new DbcColumnsRequestOption("time,type,price,exch,bid"), new DbcExchangeRequestOption("Z")));
            FlexData flex = ((HistoricalTickFlexEvent) r.await("onTickRecordFlexResponse").arg(0)).getFlexData();
            List<List<FlexDataField>> rows = new ArrayList<>();
            // FlexData iterates over records, and each record is an Iterator over its fields.
            // Copying both into lists lets the test index by row and column.
            for (Iterator<FlexDataField> record : flex) {
                List<FlexDataField> row = new ArrayList<>();
                record.forEachRemaining(row::add);
                rows.add(row);
            }
            assertEquals(2, rows.size());
            // The time column holds epoch seconds as an Integer, so the expected long is narrowed
            // to int and both sides box to Integer for the equality check.
            assertEquals((int) at("14:42:30").toInstant().getEpochSecond(), rows.get(1).get(0).getValue());
            assertEquals("T", rows.get(1).get(1).getValue());
            assertEquals(187.1, (Double) rows.get(1).get(2).getValue(), 1e-9);
            assertEquals("Z", rows.get(1).get(3).getValue());
            // A trade row has no bid, and that gap shows up through isNull rather than as a value.
            assertTrue(rows.get(1).get(4).isNull());
            assertEquals(StatusEnum.TYPE.SUCCESS, completion(r));
        });
    }

    @Test
    public void optionsNarrowTheTicks() throws Exception {
        withManager((manager, r, listener) -> {
            // Trades-only plus a price range of 187.2 ≤ price < 187.5 (the two bounds joined with
            // and) excludes 187.5 itself, and setBarCount(3) caps the answer at three trades.
            DefaultHistoricalTickRequest request = range(new DefaultHistoricalTickRequest(21L),
                    new DbcTradesOnlyRequestOption(true), new DbcForwardRequestOption(true),
                    new DbcPriceRangeRequestOption(OPERATORS.GREATER_OR_EQUAL, 187.2f).and(OPERATORS.LESS, 187.5f));
            request.setBarCount(3);
            manager.request("IBM", listener, request);
            HistoricalTickEvent<HistoricalTickRecord> event = r.await("onTickRecordResponse").arg(0);
            List<Double> prices = new ArrayList<>();
            for (HistoricalTickRecord<?> record : event.getHistoricalTickList()) {
                prices.add(((TradeTickRecord) record.getValue()).getPrice());
            }
            // List equality uses exact Double.equals, so the prices must match the data bit for
            // bit, unlike the delta-based asserts elsewhere.
            assertEquals(List.of(187.2, 187.4, 187.3), prices);
            assertEquals(StatusEnum.TYPE.SUCCESS, completion(r));
        });
    }

    @Test
    public void intradayBarsAreComputedFromTheTrades() throws Exception {
        withManager((manager, r, listener) -> {
            // The second argument is the bar length, read back below as 5. The 14:30–14:44 trades
            // therefore fall into three bars, starting at 14:30, 14:35 and 14:40.
            manager.request("IBM", listener, range(new IntradayHistoricalTickRequest(31L, 5)));
            HistoricalTickEvent<HistoricalBar> event = r.await("onIntradayResponse").arg(0);
            List<HistoricalBar> bars = event.getHistoricalTickList();
            assertEquals(3, bars.size());
            HistoricalBar bar = bars.get(1);
            assertEquals(at("14:35:00"), bar.getDate());
            assertEquals(5, bar.getBarLength());
            // Open is the first trade price of the 14:35 bar and close its last. High and low
            // bound all of its trades, and here close equals low at 187.3.
            assertEquals(187.4, bar.getOpen(), 1e-9);
            assertEquals(187.6, bar.getHigh(), 1e-9);
            assertEquals(187.3, bar.getLow(), 1e-9);
            assertEquals(187.3, bar.getClose(), 1e-9);
            // A bar's volume adds up its trades: 500 in the second bar and 700 in the third.
            assertEquals(500, bar.getVolume(), 1e-9);
            assertEquals(700, bars.get(2).getVolume(), 1e-9);
            assertEquals(StatusEnum.TYPE.SUCCESS, completion(r));
        });
    }

    @Test
    public void dictionaryListsTheFlexColumns() throws Exception {
        withManager((manager, r, listener) -> {
            // The last argument, 41L, comes back unchanged from getTurnAround on the reply.
            manager.requestDictionary(1, listener, 41L);
            DictionaryEvent event = r.await("onDictionaryResponse").arg(0);
            assertTrue(event.isFullDictionary());
            assertEquals(Long.valueOf(41), event.getTurnAround());
            // The dictionary is JSON text. It holds one array per request kind ("tick",
            // "intraday") of column objects with a name and a type; tick index 2 is price, a
            // double, and intraday index 4 is close.
            JSONObject dictionary = new JSONObject(event.getDictionary());
            JSONArray tick = dictionary.getJSONArray("tick");
            assertEquals("price", tick.getJSONObject(2).getString("name"));
            assertEquals("double", tick.getJSONObject(2).getString("type"));
            assertEquals("close", dictionary.getJSONArray("intraday").getJSONObject(4).getString("name"));
            assertEquals(StatusEnum.TYPE.SUCCESS, completion(r));
        });
    }

    @Test
    public void symbolWithoutTicksGetsNoData() throws Exception {
        withManager((manager, r, listener) -> {
            // MSFT has no ticks in the data, so the manager reports onError with status code -11
            // and the request then completes with ERROR.
            manager.request("MSFT", listener, range(new DefaultHistoricalTickRequest(51L)));
            assertEquals(-11, ((StatusEvent) r.await("onError").arg(0)).getStatusCode());
            assertEquals(StatusEnum.TYPE.ERROR, completion(r));
        });
    }
}
