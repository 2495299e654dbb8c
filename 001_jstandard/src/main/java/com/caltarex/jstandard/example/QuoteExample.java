/*
 * Runs one QuoteManager from the command line through connect, subscribe and disconnect. Two
 * latches of count one join the listener callbacks to main. Either onConnected or onError releases
 * connected, and onDisconnected releases disconnected. Each wait is capped at ten seconds and its
 * result is ignored, so main carries on even when no event arrives. Each quote update prints the
 * bid, ask, last and total volume fields while main sleeps.
 */
package com.caltarex.jstandard.example;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.beans.quote.QUOTEFIELDS;
import com.caltarex.jstandard.beans.quote.Quote;
import com.caltarex.jstandard.event.ConnectionEvent;
import com.caltarex.jstandard.event.ConnectionListener;
import com.caltarex.jstandard.event.QuoteEvent;
import com.caltarex.jstandard.event.QuoteListener;
import com.caltarex.jstandard.event.StatusEvent;
import com.caltarex.jstandard.event.SymbolEvent;
import com.caltarex.jstandard.managers.QuoteManager;
import com.caltarex.jstandard.managers.ResourceManagerFactory;

/**
 * The SDK's start for a reader: gets the factory, creates a quote manager, connects with the host,
 * user and password given as arguments, prints the connection events and the status, subscribes
 * the symbols given after them and prints their updates for a few seconds, and disconnects.
 * <p>
 * Usage: <code>QuoteExample host user password [symbol ...]</code>
 */
public final class QuoteExample {

    private QuoteExample() {
    }

    public static void main(String[] args) throws Exception {
        // With fewer than the three required arguments, the program exits with status 2 before any
        // manager is created.
        if (args.length < 3) {
            System.err.println("usage: QuoteExample host user password [symbol ...]");
            System.exit(2);
        }
        final CountDownLatch connected = new CountDownLatch(1);
        final CountDownLatch disconnected = new CountDownLatch(1);
        ConnectionListener connectionListener = new ConnectionListener() {
            @Override
            public void onConnecting(ConnectionEvent event) {
                System.out.println("connecting: " + event);
            }

            @Override
            public void onConnected(ConnectionEvent event) {
                System.out.println("connected: " + event);
                connected.countDown();
            }

            @Override
            public void onError(ConnectionEvent event) {
                System.out.println("error: " + event);
                // An error also releases the latch, so a refused connection does not make main
                // wait the full ten seconds.
                connected.countDown();
            }

            @Override
            public void onDisconnecting(ConnectionEvent event) {
                System.out.println("disconnecting: " + event);
            }

            @Override
            public void onDisconnected(ConnectionEvent event) {
                System.out.println("disconnected: " + event);
                disconnected.countDown();
            }
        };

        ResourceManagerFactory factory = ResourceManagerFactory.getFactory();
        QuoteManager quoteManager = factory.createQuoteManager();
        // Arguments 0 to 2 are host, user and password. A ResourceManagerException from connect
        // leaves main through its throws clause.
        quoteManager.connect(new ConnectionSettings(args[0], args[1], args[2]), connectionListener);
        // The boolean from await is dropped, so after a timeout main still prints the status and
        // subscribes.
        connected.await(10, TimeUnit.SECONDS);
        // ResourceManager allows null here when there is no connection, and string concatenation
        // prints it as "null".
        System.out.println("status: " + quoteManager.getStatus());

        QuoteListener quoteListener = new QuoteListener() {
            @Override
            public void onAdded(SymbolEvent event) {
                System.out.println("added: " + event.getSymbol() + " " + event.getStatusString());
            }

            @Override
            public void onDeleted(SymbolEvent event) {
                System.out.println("deleted: " + event.getSymbol() + " " + event.getStatusString());
            }

            @Override
            public void onUpdate(QuoteEvent event) {
                Quote quote = event.getQuote();
                System.out.println("update: " + quote.getSymbol() + " bid " + quote.getField(QUOTEFIELDS.BID_QUOTE_FIELD)
                        + " ask " + quote.getField(QUOTEFIELDS.ASK_QUOTE_FIELD) + " last "
                        + quote.getField(QUOTEFIELDS.LAST_QUOTE_FIELD) + " volume "
                        + quote.getField(QUOTEFIELDS.TOTALVOL_QUOTE_FIELD));
            }

            @Override
            public void onError(SymbolEvent event) {
                System.out.println("error: " + event.getSymbol() + " " + event.getStatusString());
            }

            // This overload prints only the status string, because a plain StatusEvent carries no
            // symbol.
            @Override
            public void onError(StatusEvent event) {
                System.out.println("error: " + event.getStatusString());
            }
        };
        // Symbols start at args[3]. For example, "QuoteExample h u p IBM MSFT" subscribes IBM and
        // MSFT, both to the same listener.
        for (int i = 3; i < args.length; i++) {
            quoteManager.subscribe(args[i], quoteListener);
        }
        // The three-second sleep happens only when at least one symbol was subscribed. Otherwise
        // the program disconnects at once.
        if (args.length > 3) {
            Thread.sleep(3000);
        }

        quoteManager.disconnect();
        // Waits up to ten seconds for onDisconnected, so its line can print before main returns.
        disconnected.await(10, TimeUnit.SECONDS);
    }
}
