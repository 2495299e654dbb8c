/*
 * Checks bar history requests against a fixed data set of fifteen daily bars. It covers daily,
 * weekly and monthly periods, a bar-count limit, a column-restricted flex answer, the bar
 * dictionary, and the error for a symbol with no bars. Each test runs inside withManager, which
 * connects a fresh manager and disconnects it in finally. Requests share one recorder, so calls()
 * drains exactly one request's callbacks before the next request is sent, and bars() joins that
 * request's onResponse segments in order.
 */
package com.caltarex.jstandard.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import com.caltarex.jstandard.beans.flex.FlexDataField;
import com.caltarex.jstandard.beans.history.HistoricalBar;
import com.caltarex.jstandard.beans.history.HistoricalBarRequest;
import com.caltarex.jstandard.beans.requestoption.DbcColumnsRequestOption;
import com.caltarex.jstandard.event.DictionaryEvent;
import com.caltarex.jstandard.event.HistoricalBarEvent;
import com.caltarex.jstandard.event.HistoricalBarFlexEvent;
import com.caltarex.jstandard.event.HistoricalBarListener;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.event.StatusEvent;
import com.caltarex.jstandard.managers.dbc.DbcCodes;
import com.caltarex.jstandard.testsupport.Dbc;
import com.caltarex.jstandard.testsupport.Recorder;

/**
 * Bar history through the factory and the native stand-in, which answers from
 * stub-data/history.txt: 15 daily IBM bars from 2024-02-26 to 2024-03-15.
 */
public class HistoryManagerTest {

    /** Connects a history manager, runs the checks, disconnects. */
    private interface Check {
        void run(HistoryManager manager, Recorder r, HistoricalBarListener listener) throws Exception;
    }

    private static void withManager(Check check) throws Exception {
        HistoryManager manager = Dbc.factory().createHistoryManager();
        Dbc.connect(manager);
        try {
            Recorder r = new Recorder();
            check.run(manager, r, r.listener(HistoricalBarListener.class));
        } finally {
            manager.disconnect();
        }
    }

    private static HistoricalBarRequest request(long turnAround, HistoricalBarRequest.PERIOD period, int beginMonth,
            int beginDay, Integer barCount) {
        // All requests share the end date built below. GregorianCalendar months are zero-based, so
        // a begin month of 2 is March and 1 is February.
        HistoricalBarRequest request = new HistoricalBarRequest(turnAround);
        request.setPeriod(period);
        request.setBeginDate(new GregorianCalendar(2024, beginMonth, beginDay).getTime());
        request.setEndDate(new GregorianCalendar(2024, 2, 15).getTime());
        // A null bar count leaves the range unlimited; a count keeps only the latest bars in the
        // range, as the monthly and flex cases show.
        request.setBarCount(barCount);
        return request;
    }

    private static String day(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Formatted in UTC so the compared day string does not depend on the JVM's default time
        // zone.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /**
     * The callbacks of one request up to its onComplete and its onRequested, which the caller's
     * thread sends and which may come before or after the others.
     */
    private static List<Recorder.Call> calls(Recorder r) throws InterruptedException {
        List<Recorder.Call> calls = new ArrayList<>();
        boolean requested = false;
        boolean complete = false;
        // Stops only when both flags are set. Calls arriving between them, onResponse segments
        // included, end up in the list whichever of the two comes first.
        while (!requested || !complete) {
            Recorder.Call call = r.next();
            calls.add(call);
            requested |= call.method.equals("onRequested");
            complete |= call.method.equals("onComplete");
        }
        return calls;
    }

    private static <T> List<T> args(List<Recorder.Call> calls, String method) {
        List<T> args = new ArrayList<>();
        for (Recorder.Call call : calls) {
            if (call.method.equals(method)) {
                // arg(0) is cast to T unchecked, so a wrong T fails only when the caller uses the
                // element.
                args.add(call.arg(0));
            }
        }
        return args;
    }

    /** The bars of a successful request's onResponse segments. */
    private static List<HistoricalBar> bars(List<Recorder.Call> calls) {
        // Only the first onComplete is checked; a request whose completion type is not SUCCESS
        // fails here before any bar is read.
        assertEquals(StatusEnum.TYPE.SUCCESS, ((StatusEvent) args(calls, "onComplete").get(0)).getType());
        List<HistoricalBar> bars = new ArrayList<>();
        for (HistoricalBarEvent event : HistoryManagerTest.<HistoricalBarEvent>args(calls, "onResponse")) {
            bars.addAll(event.getHistoricalBarList());
        }
        return bars;
    }

    private static void assertBar(String date, double open, double high, double low, double close, double volume,
            HistoricalBar bar) {
        assertEquals(date, day(bar.getDate()));
        assertEquals(open, bar.getOpen(), 1e-9);
        assertEquals(high, bar.getHigh(), 1e-9);
        assertEquals(low, bar.getLow(), 1e-9);
        assertEquals(close, bar.getClose(), 1e-9);
        assertEquals(volume, bar.getVolume(), 1e-9);
    }

    @Test
    public void barsAreDailyWeeklyMonthlyOrFlex() throws Exception {
        withManager((manager, r, listener) -> {
            manager.request("IBM", listener, request(11L, HistoricalBarRequest.PERIOD.DAILY, 2, 1, null));
            List<Recorder.Call> calls = calls(r);
            assertEquals(DbcCodes.DBCAPI.SUCCESS, ((StatusEvent) args(calls, "onRequested").get(0)).getStatus());
            List<HistoricalBarEvent> segments = args(calls, "onResponse");
            // Eleven weekdays fall in the range. They come as a segment of ten bars and then one
            // bar, and only the last segment is flagged as last.
            assertEquals(2, segments.size()); // ten bars and one
            assertFalse(segments.get(0).isLastHistoricalBarList());
            assertTrue(segments.get(1).isLastHistoricalBarList());
            List<HistoricalBar> daily = bars(calls);
            assertEquals(11, daily.size());
            // Index 10 is the eleventh and last bar, so the segments must be joined in the order
            // they were sent.
            assertBar("2024-03-15", 191.5, 192.8, 190.4, 191.1, 6800000, daily.get(10));

            manager.request("IBM", listener, request(12L, HistoricalBarRequest.PERIOD.WEEKLY, 1, 26, null));
            List<HistoricalBar> weekly = bars(calls(r));
            // The earlier begin yields three weekly bars, and index 1 is the middle week.
            assertEquals(3, weekly.size());
            assertBar("2024-03-04", 187.8, 196.9, 186.1, 195.9, 27000000, weekly.get(1));

            manager.request("IBM", listener, request(13L, HistoricalBarRequest.PERIOD.MONTHLY, 1, 26, 1));
            List<HistoricalBar> monthly = bars(calls(r));
            assertEquals(1, monthly.size()); // the bar count keeps the latest
            // The monthly bar is dated on the first of its month, and its close of 191.1 equals
            // the close of the last daily bar.
            assertBar("2024-03-01", 185.5, 198.0, 185.2, 191.1, 57700000, monthly.get(0));

            HistoricalBarRequest flex = request(14L, HistoricalBarRequest.PERIOD.DAILY, 1, 28, 2);
            // The column option turns the answer into onFlexResponse records that hold only the
            // listed columns, in the listed order.
            flex.addOption(new DbcColumnsRequestOption("date,close,volume"));
            manager.request("IBM", listener, flex);
            calls = calls(r);
            HistoricalBarFlexEvent event = (HistoricalBarFlexEvent) args(calls, "onFlexResponse").get(0);
            List<Object> values = new ArrayList<>();
            for (Iterator<FlexDataField> record : event.getFlexData()) {
                while (record.hasNext()) {
                    values.add(record.next().getValue());
                }
            }
            // Bar count 2 keeps the last two days, six values in all. List equality also compares
            // boxed types: dates must come as Integer, while close and volume come as Double, so a
            // volume of 4700000 as an int would not match.
            assertEquals(List.of(20240314, 191.2, 4700000.0, 20240315, 191.1, 6800000.0), values);
            assertEquals(StatusEnum.TYPE.SUCCESS, ((StatusEvent) args(calls, "onComplete").get(0)).getType());
        });
    }

    @Test
    public void dictionaryListsTheBarColumns() throws Exception {
        withManager((manager, r, listener) -> {
            // Answers with the full dictionary as JSON whose bar array lists each bar column with
            // its name and type; completion comes in a separate onComplete.
            manager.requestDictionary(1, listener, 21L);
            DictionaryEvent event = r.await("onDictionaryResponse").arg(0);
            assertTrue(event.isFullDictionary());
            assertEquals(Long.valueOf(21), event.getTurnAround());
            JSONArray bar = new JSONObject(event.getDictionary()).getJSONArray("bar");
            assertEquals("date", bar.getJSONObject(0).getString("name"));
            assertEquals("int32", bar.getJSONObject(0).getString("type"));
            assertEquals(StatusEnum.TYPE.SUCCESS, ((StatusEvent) r.await("onComplete").arg(0)).getType());
        });
    }

    @Test
    public void symbolWithoutBarsGetsAnError() throws Exception {
        withManager((manager, r, listener) -> {
            manager.request("MSFT", listener, request(31L, HistoricalBarRequest.PERIOD.DAILY, 1, 26, null));
            List<Recorder.Call> calls = calls(r);
            // A symbol without bars is reported by onError with NO_DATA, and its onComplete
            // carries type ERROR instead of SUCCESS.
            assertEquals(DbcCodes.HIST_RESPONSE_ERROR.NO_DATA, ((StatusEvent) args(calls, "onError").get(0)).getStatus());
            assertEquals(StatusEnum.TYPE.ERROR, ((StatusEvent) args(calls, "onComplete").get(0)).getType());
        });
    }
}
