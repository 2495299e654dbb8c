/*
 * Tests the news manager, created and connected through the Dbc test helper: one-time headline
 * searches, subscriptions with timed updates, story retrieval and refusal of null arguments.
 * search gathers story ids from every onResponse until onComplete and checks that each event
 * carries the request's turnaround. call asserts that a manager call throws
 * ResourceManagerException. Each test disconnects in a finally block, so a failed assertion still
 * closes the connection.
 */
package com.caltarex.jstandard.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.caltarex.jstandard.beans.news.Headline;
import com.caltarex.jstandard.beans.news.NewsRequest;
import com.caltarex.jstandard.beans.news.Story;
import com.caltarex.jstandard.beans.news.StoryRequest;
import com.caltarex.jstandard.event.HeadlineEvent;
import com.caltarex.jstandard.event.NewsListener;
import com.caltarex.jstandard.event.NewsRequestListener;
import com.caltarex.jstandard.event.StatusEvent;
import com.caltarex.jstandard.event.StoryEvent;
import com.caltarex.jstandard.exception.ResourceManagerException;
import com.caltarex.jstandard.testsupport.Dbc;
import com.caltarex.jstandard.testsupport.Recorder;

/**
 * News through the factory and the native stand-in, which answers from stub-data/news.txt.
 */
public class NewsManagerTest {

    /**
     * The status code for refused arguments and for an unsubscribe whose turnaround matches
     * nothing.
     */
    private static final int INVALID_PARAM = -111;

    /**
     * Sets only the turnaround; each test adds its own filters.
     */
    private static NewsRequest request(long turnAround) {
        NewsRequest request = new NewsRequest();
        request.setTurnAround(turnAround);
        return request;
    }

    /**
     * Keeps the order of the headlines, so tests can assert the order of the results.
     */
    private static List<String> ids(List<? extends Headline> headlines) {
        List<String> ids = new ArrayList<>();
        for (Headline headline : headlines) {
            ids.add(headline.getStoryId());
        }
        return ids;
    }

    /** The story ids of every onResponse up to onComplete. */
    private static List<String> search(NewsManager manager, NewsRequest request) throws Exception {
        // A fresh Recorder per search keeps its callbacks apart from those of other listeners.
        Recorder r = new Recorder();
        manager.request(request, r.listener(NewsRequestListener.class));
        List<String> ids = new ArrayList<>();
        // Calls other than onResponse and onComplete, such as onRequested, are skipped. The loop
        // blocks on next until onComplete arrives.
        for (Recorder.Call call = r.next(); !call.method.equals("onComplete"); call = r.next()) {
            if (call.method.equals("onResponse")) {
                HeadlineEvent event = call.arg(0);
                assertEquals(request.getTurnAround(), event.getTurnAround());
                ids.addAll(ids(event.getHeadlines()));
            }
        }
        return ids;
    }

    @Test
    public void requestReturnsTheMatchingHeadlinesThenCompletes() throws Exception {
        NewsManager manager = Dbc.factory().createNewsManager();
        Dbc.connect(manager);
        try {
            Recorder r = new Recorder();
            NewsRequest bySymbol = request(101);
            bySymbol.setSymbols(Arrays.asList("IBM"));
            manager.request(bySymbol, r.listener(NewsRequestListener.class));
            HeadlineEvent event = r.await("onResponse").arg(0);
            // With no sort order set, these four come back in this order, and the single response
            // holds them all.
            assertEquals(Arrays.asList("L2", "L1", "N5", "N1"), ids(event.getHeadlines()));
            Headline n5 = event.getHeadlines().get(2);
            assertEquals("IBM and Apple announce enterprise apps", n5.getHeadlineText());
            assertEquals(Arrays.asList("IBM", "AAPL"), n5.getSymbols());
            assertEquals(Arrays.asList("TECH"), n5.getCategories());
            assertEquals(Arrays.asList("DJN"), n5.getServices());
            // The time is compared as epoch milliseconds.
            assertEquals(1709649900000L, n5.getTime().getTime());
            assertEquals(NewsRequest.NEWS_ACTION.ADD, n5.getNewsAction());
            assertEquals("5", n5.getSequence());
            // onComplete must come right after the single response.
            assertEquals("onComplete", r.next().method);

            NewsRequest all = request(102);
            all.setSortOrder(NewsRequest.NEWS_SORT_ORDER.ASCENDING);
            all.setHeadlineCount(7); // in two messages of 5 and 2
            // search joins both messages into one list.
            assertEquals(Arrays.asList("N1", "N2", "N3", "N4", "N5", "N6", "L1"), search(manager, all));

            NewsRequest words = request(103);
            words.setSearch("DIVIDEND analyst"); // N3 by its headline, N1 by its story
            words.setSearchFields(NewsRequest.NEWS_SEARCH_FIELDS.HEADLINE_AND_STORY);
            words.setCategories(Arrays.asList("EARN", "TECH"));
            words.setServices(Arrays.asList("DJN"));
            words.setEndTime(1709510400000L); // 2024-03-04
            // The category, service and end time filters narrow the word matches to N3 and N1, in
            // that order.
            assertEquals(Arrays.asList("N3", "N1"), search(manager, words));

            NewsRequest none = request(104);
            none.setBeginTime(1709856000000L); // 2024-03-08
            // No headline matches, so only onComplete arrives and the list stays empty.
            assertEquals(new ArrayList<String>(), search(manager, none));
        } finally {
            manager.disconnect();
        }
    }

    @Test
    public void subscribeSendsUpdatesUntilUnsubscribed() throws Exception {
        NewsManager manager = Dbc.factory().createNewsManager();
        Dbc.connect(manager);
        try {
            Recorder r = new Recorder();
            NewsListener listener = r.listener(NewsListener.class);
            NewsRequest ibm = request(201);
            ibm.setSymbols(Arrays.asList("IBM"));
            manager.subscribe(ibm, listener);
            List<String> updates = new ArrayList<>();
            // An update event may hold several headlines, so ids are gathered until at least three
            // have come.
            while (updates.size() < 3) {
                HeadlineEvent event = r.await("onUpdate").arg(0);
                assertEquals(Long.valueOf(201), event.getTurnAround());
                updates.addAll(ids(event.getHeadlines()));
            }
            // N5 and N1 at once, L1 800 ms later; L2 would follow at 2000 ms
            assertEquals(Arrays.asList("N5", "N1", "L1"), updates);

            // a one-time request on the subscription's turnaround gets its own full result; it is
            // sent once the event thread is done with L1, which it would otherwise share
            assertEquals(0, r.drain(200).size());
            // Reuses the subscription's turnaround 201 with an ENERGY filter and gets N4 alone.
            NewsRequest same = request(201);
            same.setCategories(Arrays.asList("ENERGY"));
            assertEquals(Arrays.asList("N4"), search(manager, same));

            // A subscription is removed by its turnaround and listener.
            manager.unsubscribe(201L, listener);
            StatusEvent deleted = r.await("onDeleted").arg(0);
            assertEquals(0, deleted.getStatusCode());
            // Waits 1.5 seconds and fails if any onUpdate comes after the unsubscribe.
            for (Recorder.Call call : r.drain(1500)) {
                assertNotEquals("no update after unsubscribe", "onUpdate", call.method);
            }

            // Turnaround 299 was never subscribed: onDeleted carries INVALID_PARAM and so does the
            // call after it.
            manager.unsubscribe(299L, listener);
            assertEquals(INVALID_PARAM, ((StatusEvent) r.await("onDeleted").arg(0)).getStatusCode());
            assertEquals(INVALID_PARAM, ((StatusEvent) r.next().arg(0)).getStatusCode());
        } finally {
            manager.disconnect();
        }
    }

    @Test
    public void getStoryReturnsTheStoryInTheAskedFormat() throws Exception {
        NewsManager manager = Dbc.factory().createNewsManager();
        Dbc.connect(manager);
        try {
            Recorder r = new Recorder();
            StoryRequest request = new StoryRequest();
            request.setTurnAround(301L);
            request.setStoryID("N1");
            request.setStoryFormat(StoryRequest.NEWS_STORY_FORMAT.TEXT);
            manager.getStory(request, r.listener(NewsRequestListener.class));
            StoryEvent event = r.await("onResponse").arg(0);
            assertEquals(Long.valueOf(301), event.getTurnAround());
            assertEquals(1, event.getStories().size());
            Story story = event.getStories().get(0);
            assertEquals("N1", story.getStoryId());
            assertEquals("IBM quarterly earnings beat estimates", story.getHeadlineText());
            assertEquals("IBM reported quarterly earnings above analyst estimates.", story.getStoryBody());
            assertEquals(StoryRequest.NEWS_STORY_FORMAT.TEXT, story.getStoryFormat());
            assertEquals("onComplete", r.next().method);

            request.setTurnAround(302L);
            request.setStoryID("N3");
            request.setStoryFormat(null); // URL, which N3 lacks
            manager.getStory(request, r.listener(NewsRequestListener.class));
            event = r.await("onResponse").arg(0);
            assertEquals(0, event.getStories().size());
            assertEquals("onComplete", r.next().method);
        } finally {
            manager.disconnect();
        }
    }

    @Test
    public void nullRequestListenerOrTurnaroundIsRefused() throws Exception {
        NewsManager manager = Dbc.factory().createNewsManager();
        Dbc.connect(manager);
        try {
            Recorder r = new Recorder();
            NewsRequestListener requestListener = r.listener(NewsRequestListener.class);
            NewsListener newsListener = r.listener(NewsListener.class);
            // A StoryRequest with a story id but no turnaround.
            StoryRequest noTurnAround = new StoryRequest();
            noTurnAround.setStoryID("N1");
            // Each call must throw and also send onError with INVALID_PARAM and a null turnaround,
            // which the loop reads after each throw.
            NewsCall[] calls = {
                () -> manager.request(null, requestListener),
                () -> manager.subscribe(new NewsRequest(), newsListener),
                () -> manager.getStory(noTurnAround, requestListener),
                () -> manager.unsubscribe(null, newsListener),
            };
            for (NewsCall call : calls) {
                call(call);
                StatusEvent error = r.await("onError").arg(0);
                assertEquals(INVALID_PARAM, error.getStatusCode());
                assertNull(error.getTurnAround());
            }
            // With a null listener the call still throws, but no callback can come; the 200 ms
            // drain checks that none did.
            call(() -> manager.request(request(1), null));
            call(() -> manager.unsubscribe(1L, null));
            assertEquals(0, r.drain(200).size());
        } finally {
            manager.disconnect();
        }
    }

    /**
     * Lets the lambdas above throw the checked ResourceManagerException, which Runnable does not
     * allow.
     */
    private interface NewsCall {
        void run() throws ResourceManagerException;
    }

    private static void call(NewsCall call) {
        try {
            call.run();
            // fail throws AssertionError, which is not a ResourceManagerException, so it escapes
            // the catch below and fails the test.
            fail("ResourceManagerException expected");
        } catch (ResourceManagerException expected) {
            // expected
        }
    }
}
