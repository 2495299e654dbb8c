/*
 * Tests the market depth manager, created and connected through the Dbc test helper: feeds by
 * depth type, depth requests keyed by turnaround, net order imbalance subscriptions and depth info
 * queries. Each test instance has one Recorder behind one MarketDepthListener proxy. take pulls a
 * fixed number of callbacks and groups them by method, because the acknowledgement and the data
 * reply come in no fixed order. Status codes are compared as the raw integers of
 * StatusEvent.getStatusCode.
 */
package com.caltarex.jstandard.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.caltarex.jstandard.beans.marketdepth.DefaultOrderBookRecord;
import com.caltarex.jstandard.beans.marketdepth.MarketDepth;
import com.caltarex.jstandard.beans.marketdepth.MarketDepth.OPERATION;
import com.caltarex.jstandard.beans.marketdepth.MarketDepth.TYPE;
import com.caltarex.jstandard.beans.marketdepth.MarketDepthRequest;
import com.caltarex.jstandard.beans.marketdepth.NetOrderImbalanceRecord;
import com.caltarex.jstandard.beans.marketdepth.NetOrderImbalanceRequest;
import com.caltarex.jstandard.event.MarketDepthEvent;
import com.caltarex.jstandard.event.MarketDepthInfoEvent;
import com.caltarex.jstandard.event.MarketDepthListener;
import com.caltarex.jstandard.event.NetOrderImbalanceEvent;
import com.caltarex.jstandard.event.StatusEvent;
import com.caltarex.jstandard.testsupport.Dbc;
import com.caltarex.jstandard.testsupport.Recorder;
import com.caltarex.jstandard.testsupport.Recorder.Call;

/**
 * Market depth through the factory against the native stand-in (stub-data/depth.txt): the feeds
 * by type, depth requests by turnaround, net order imbalance and depth information.
 */
public class MarketDepthManagerTest {

    /**
     * JUnit builds a new instance per test method, so each test starts with an empty recorder.
     */
    private final Recorder recorder = new Recorder();
    private final MarketDepthListener listener = recorder.listener(MarketDepthListener.class);

    /** The next n callbacks by method; onAdded and the replies come on different threads. */
    private Map<String, List<Call>> take(int n) throws InterruptedException {
        // Grouping by method drops the order across methods but keeps the order within each
        // method's list.
        Map<String, List<Call>> calls = new HashMap<>();
        for (int i = 0; i < n; i++) {
            // Blocks until a callback arrives; take never reads more than n, so any later
            // callbacks stay queued for the next read.
            Call call = recorder.next();
            calls.computeIfAbsent(call.method, k -> new ArrayList<>()).add(call);
        }
        return calls;
    }

    private static int status(Call call) {
        return call.<StatusEvent>arg(0).getStatusCode();
    }

    /**
     * Expects the first two callbacks to be one onAdded with status 0 and one onUpdate. If either
     * method is missing, calls.get returns null and the test fails with a NullPointerException.
     */
    private List<MarketDepth> subscribe(MarketDepthManager manager, String symbol, TYPE type) throws InterruptedException {
        manager.subscribe(symbol, listener, type);
        Map<String, List<Call>> calls = take(2);
        assertEquals(0, status(calls.get("onAdded").get(0)));
        MarketDepthEvent update = calls.get("onUpdate").get(0).arg(0);
        assertEquals(type, update.getMarketDepthType());
        assertEquals(symbol, update.getSymbol());
        return update.getMarketDepthList();
    }

    @Test
    public void feedsByTypeDeliverTheBookInTheirLayouts() throws Exception {
        MarketDepthManager manager = Dbc.factory().createMarketDepthManager();
        Dbc.connect(manager);

        List<MarketDepth> level2 = subscribe(manager, "IBM", TYPE.LEVEL_II);
        // The Level II book has four entries: a bid-only first entry (its ask is null), an
        // ask-only third entry and a delete as the fourth.
        assertEquals(4, level2.size());
        MarketDepth bid = level2.get(0);
        // A delta of 0.0 demands the exact decoded double.
        assertEquals(187.25, bid.getBid().getValue(), 0.0);
        assertEquals(300, bid.getBid().getSize());
        assertNull(bid.getAsk());
        assertEquals("NSDQ", bid.getMarketMaker());
        assertEquals(OPERATION.ADD, bid.getOperation());
        assertEquals(new Date(1700000000000L), bid.getTime());
        MarketDepth ask = level2.get(2);
        assertEquals(187.305, ask.getAsk().getValue(), 0.0);
        assertEquals(200, ask.getAsk().getSize());
        assertEquals(OPERATION.DELETE, level2.get(3).getOperation());

        List<MarketDepth> sfe = subscribe(manager, "SPI-SFE", TYPE.SFE_DEPTH);
        assertEquals(2, sfe.size());
        assertEquals(7713, sfe.get(1).getAsk().getValue(), 0.0);

        // a shorter key after a longer one still routes
        List<MarketDepth> cme = subscribe(manager, "ESZ4", TYPE.CME_DEPTH);
        assertEquals(2, cme.size());
        assertEquals(4501.25, cme.get(0).getBid().getValue(), 0.0);
        assertEquals(12, cme.get(0).getBid().getSize());
        // The market maker of a CME entry is the string "17", not a number.
        assertEquals("17", cme.get(0).getMarketMaker());
        assertEquals(OPERATION.CHANGE, cme.get(0).getOperation());
        assertEquals(4501.5, cme.get(1).getAsk().getValue(), 0.0);

        // Symbols that do not match the requested feed type are refused in onAdded with status
        // -108, and no update is read.
        manager.subscribe("ESZ4", listener, TYPE.SFE_DEPTH);
        assertEquals(-108, status(recorder.await("onAdded")));
        manager.subscribe("BHP-SFE", listener, TYPE.ASX_ORDER_BOOK);
        assertEquals(-108, status(recorder.await("onAdded")));

        manager.unsubscribe("IBM", listener, TYPE.LEVEL_II);
        // The unsubscribe is acknowledged through onDeleted with status 0.
        assertEquals(0, status(recorder.await("onDeleted")));
        manager.disconnect();
    }

    @Test
    public void depthRequestAnswersUnderItsTurnaround() throws Exception {
        MarketDepthManager manager = Dbc.factory().createMarketDepthManager();
        Dbc.connect(manager);
        // Turnaround 7 is the key that the update carries and that the later unsubscribe must use.
        MarketDepthRequest request = new MarketDepthRequest(7L);
        request.setSource(1);
        request.setDepthType(MarketDepthRequest.eDEPTH_TYPE.ORDER_BOOK);

        manager.subscribe("IBM", listener, request);
        Map<String, List<Call>> calls = take(2);
        assertEquals(0, status(calls.get("onAdded").get(0)));
        MarketDepthEvent update = calls.get("onUpdate").get(0).arg(0);
        assertEquals(Long.valueOf(7L), update.getTurnAround());
        assertEquals(MarketDepthRequest.eDEPTH_TYPE.ORDER_BOOK, update.getDepthType());
        assertEquals(4, update.getMarketDepthList().size());
        // With ORDER_BOOK depth each entry is a DefaultOrderBookRecord, so the cast is valid and
        // the order id, broker, originator and exchange can be read.
        DefaultOrderBookRecord order = (DefaultOrderBookRecord) update.getMarketDepthList().get(2);
        assertEquals(187.305, order.getAsk().getValue(), 0.0);
        assertEquals("1003", order.getOrderId());
        assertEquals(7, order.getBrokerID());
        assertEquals("ARCA", order.getOriginator());
        assertEquals('N', order.getExchangeID());

        MarketDepthRequest unknown = new MarketDepthRequest(8L);
        unknown.setSource(1);
        // An unknown symbol is still accepted in onAdded with status 0; the failure follows as
        // onError with -203.
        manager.subscribe("NOSUCH", listener, unknown);
        calls = take(2);
        assertEquals(0, status(calls.get("onAdded").get(0)));
        assertEquals(-203, status(calls.get("onError").get(0)));

        // A null turnaround matches no request: onDeleted and onError both carry -111. The request
        // with turnaround 7 is then removed with status 0.
        manager.unsubscribe("IBM", listener, (Long) null);
        assertEquals(-111, status(recorder.await("onDeleted")));
        assertEquals(-111, status(recorder.await("onError")));
        manager.unsubscribe("IBM", listener, 7L);
        assertEquals(0, status(recorder.await("onDeleted")));
        manager.disconnect();
    }

    @Test
    public void netOrderImbalancePerSymbol() throws Exception {
        MarketDepthManager manager = Dbc.factory().createMarketDepthManager();
        Dbc.connect(manager);

        // Both symbols go in one comma-separated string with a space after the comma. take(4)
        // expects one onAdded and one onUpdate per symbol.
        manager.subscribeNetOrderSymbols("IBM, MSFT", listener, new NetOrderImbalanceRequest(1));
        Map<String, List<Call>> calls = take(4);
        assertEquals(2, calls.get("onAdded").size());
        Map<String, NetOrderImbalanceRecord> bySymbol = new HashMap<>();
        for (Call call : calls.get("onUpdate")) {
            NetOrderImbalanceEvent update = call.arg(0);
            assertEquals(1, update.getNetOrderImbalanceList().size());
            // Each update holds one record, keyed here by the event's symbol, since the two
            // updates may come in either order.
            bySymbol.put(update.getSymbol(), update.getNetOrderImbalanceList().get(0));
        }
        NetOrderImbalanceRecord ibm = bySymbol.get("IBM");
        assertEquals(187.3, ibm.getCurrRefPrice(), 0.0);
        assertEquals(187.28, ibm.getNearIndClearPrice(), 0.0);
        assertEquals(12000, ibm.getNumSharesImb());
        assertEquals(45000, ibm.getNumSharesPaired());
        assertEquals(NetOrderImbalanceRecord.eIMABALNCE_SIDE.BUY, ibm.getImbalanceSide());
        assertEquals(NetOrderImbalanceRecord.NO_IND_CLEAR_PRICE.FAR, ibm.getNoIndClearPrice());
        assertEquals(NetOrderImbalanceRecord.PRICE_VAR_INDICATOR.LOW, ibm.getPriceVarIndicator());
        assertEquals(NetOrderImbalanceRecord.eIMABALNCE_SIDE.SELL, bySymbol.get("MSFT").getImbalanceSide());

        // Only the first symbol is unsubscribed, under request id 1.
        manager.unsubscribeNetOrderSymbols("IBM", listener, 1);
        assertEquals(0, status(recorder.await("onDeleted")));
        manager.disconnect();
    }

    @Test
    public void depthInfoDescribesTheBook() throws Exception {
        MarketDepthManager manager = Dbc.factory().createMarketDepthManager();
        Dbc.connect(manager);

        manager.getDepthInfo("IBM", listener);
        Map<String, List<Call>> calls = take(2);
        assertEquals(0, status(calls.get("onAdded").get(0)));
        MarketDepthInfoEvent info = calls.get("onInfo").get(0).arg(0);
        // The info text sums up the book: bid and ask counts, each with its best price and size.
        assertEquals("IBM depth: 2 bids best 187.25 x 300, 1 asks best 187.305 x 200", info.getInfo());

        manager.getDepthInfo("NOSUCH", listener);
        // Both callbacks are taken so none is left queued; only the onError status -203 is
        // checked.
        calls = take(2);
        assertEquals(-203, status(calls.get("onError").get(0)));
        manager.disconnect();
    }
}
