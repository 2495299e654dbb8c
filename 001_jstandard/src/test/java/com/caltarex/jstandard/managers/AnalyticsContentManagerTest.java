/*
 * Drives analytics and content requests through each manager that serves them, using shared check
 * routines so the direct managers and the proxy manager are held to the same answers. Each test
 * connects, runs its checks and disconnects in a finally block, so a failed assertion still closes
 * the connection. Answers arrive on a listener built by Recorder and are awaited by callback name
 * before the JSON payload is parsed and compared.
 */
package com.caltarex.jstandard.managers;

import static org.junit.Assert.assertEquals;

import java.util.function.BiConsumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import com.caltarex.jstandard.beans.analytics.AnalyticsRequest;
import com.caltarex.jstandard.beans.content.ContentRequest;
import com.caltarex.jstandard.event.AnalyticsEvent;
import com.caltarex.jstandard.event.AnalyticsRequestListener;
import com.caltarex.jstandard.event.ContentEvent;
import com.caltarex.jstandard.event.ContentRequestListener;
import com.caltarex.jstandard.event.StatusEvent;
import com.caltarex.jstandard.testsupport.Dbc;
import com.caltarex.jstandard.testsupport.Recorder;

/**
 * Analytics, content and the proxy manager through the factory and the native stand-in, which
 * answers from stub-data/content.txt.
 */
public class AnalyticsContentManagerTest {

    /** Asks for the IBM statistics under a turnaround beyond 32 bits and checks the answer. */
    private static void checkAnalytics(BiConsumer<AnalyticsRequest, AnalyticsRequestListener> manager) throws Exception {
        Recorder r = new Recorder();
        long turnAround = 5_000_000_001L;
        manager.accept(new AnalyticsRequest(turnAround, "IBM", null), r.listener(AnalyticsRequestListener.class));
        AnalyticsEvent event = r.await("onResponse").arg(0);
        assertEquals(Long.valueOf(turnAround), event.getTurnAround());
        assertEquals(AnalyticsRequest.ANALYTICS_REQUEST_FORMAT.JSON, event.getFormat());
        // The three closes have min 188.0, max 192.5 and mean 190.1666666667, so they sum to 570.5
        // and the remaining close is 190.0; last equals min, so the latest close is the lowest.
        JSONObject answer = new JSONObject(event.getResponse());
        assertEquals(3, answer.getInt("records"));
        JSONObject close = answer.getJSONObject("fields").getJSONObject("close");
        assertEquals(188.0, close.getDouble("min"), 1e-9);
        assertEquals(192.5, close.getDouble("max"), 1e-9);
        assertEquals(190.1666666667, close.getDouble("mean"), 1e-9);
        assertEquals(188.0, close.getDouble("last"), 1e-9);
        JSONObject volume = answer.getJSONObject("fields").getJSONObject("volume");
        assertEquals(3, volume.getInt("count"));
        assertEquals(1500, volume.getInt("max"));
        assertEquals(2, answer.getJSONObject("fields").length()); // date is no number
    }

    /** Asks for the market hours, then for a key without content (NO_DATA). */
    private static void checkContent(BiConsumer<ContentRequest, ContentRequestListener> manager) throws Exception {
        // Both requests record into this one recorder, so the second await looks for calls after
        // the first answer has been taken.
        Recorder r = new Recorder();
        manager.accept(new ContentRequest(401L, "market-hours", null), r.listener(ContentRequestListener.class));
        ContentEvent event = r.await("onResponse").arg(0);
        assertEquals(Long.valueOf(401), event.getTurnAround());
        assertEquals(ContentRequest.CONTENT_REQUEST_FORMAT.JSON, event.getFormat());
        JSONArray items = new JSONObject(event.getContent()).getJSONArray("items");
        assertEquals(2, items.length());
        assertEquals("LSE", items.getJSONObject(1).getString("market"));
        assertEquals("08:00", items.getJSONObject(1).getString("open"));

        manager.accept(new ContentRequest(402L, "holidays", null), r.listener(ContentRequestListener.class));
        // A key with no content ends in onError instead of onResponse; the error keeps its
        // turnaround of 402 and carries status code -11, which these tests expect for no data.
        StatusEvent error = r.await("onError").arg(0);
        assertEquals(Long.valueOf(402), error.getTurnAround());
        assertEquals(-11, error.getStatusCode());
    }

    @Test
    public void analyticsAnswersWithStatisticsOfTheQueriedRecords() throws Exception {
        AnalyticsManager manager = Dbc.factory().createAnalyticsManager();
        Dbc.connect(manager);
        try {
            checkAnalytics(manager::request);
        } finally {
            manager.disconnect();
        }
    }

    @Test
    public void contentAnswersTheQueriedItemsOrNoData() throws Exception {
        ContentManager manager = Dbc.factory().createContentManager();
        Dbc.connect(manager);
        try {
            checkContent(manager::request);
        } finally {
            manager.disconnect();
        }
    }

    @Test
    public void proxyAnswersBothKindsOverItsOneConnection() throws Exception {
        ProxyManager manager = Dbc.factory().createProxyManager();
        Dbc.connect(manager);
        try {
            // Both checks run back to back on the same connected manager, so the content request
            // follows the analytics answer over one connection.
            checkAnalytics(manager::request);
            checkContent(manager::request);
        } finally {
            manager.disconnect();
        }
    }
}
