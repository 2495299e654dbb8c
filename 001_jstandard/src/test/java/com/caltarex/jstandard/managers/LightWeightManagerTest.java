/*
 * Runs the LIGHTWEIGHT managers from the factory against a separate Java process that serves HTTPS
 * from a data file, and checks connection status, quote field decoding, per-symbol errors, auth
 * tokens, password refusal and pool resizing. startServer starts that process once for the whole
 * class. It reads the process's key=value startup lines to learn the port and trust store, sets
 * the JVM trust store properties and only then gets the factory, so every test shares one server,
 * port and factory. The helpers wrap the listener API: connect records connection callbacks,
 * answer gathers the calls between onRequested and onComplete, and quotes and authenticate build
 * on answer.
 */
package com.caltarex.jstandard.managers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.beans.ResourceConfig;
import com.caltarex.jstandard.beans.authentication.AuthenticationRequest;
import com.caltarex.jstandard.beans.quote.CATEGORY;
import com.caltarex.jstandard.beans.quote.DefaultQuoteRequest;
import com.caltarex.jstandard.beans.quote.QUOTEFIELDS;
import com.caltarex.jstandard.beans.quote.Quote;
import com.caltarex.jstandard.event.AuthTokenEvent;
import com.caltarex.jstandard.event.AuthTokenListener;
import com.caltarex.jstandard.event.ConnectionListener;
import com.caltarex.jstandard.event.QuoteEvent;
import com.caltarex.jstandard.event.QuoteRequestListener;
import com.caltarex.jstandard.event.StatusEvent;
import com.caltarex.jstandard.event.SymbolEvent;
import com.caltarex.jstandard.exception.NotSupportedException;
import com.caltarex.jstandard.managers.lightweight.LightWeightCodes.LWAPI_ERROR;
import com.caltarex.jstandard.testsupport.Recorder;
import com.caltarex.jstandard.testsupport.Recorder.Call;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * The LightWeight managers, through the factory, against the HTTPS stand-in server of
 * stubs/lightweight, which the test starts with the data in src/test/resources/lightweight-data.txt.
 */
public class LightWeightManagerTest {

    /** Bounds the whole class, the server's start included. */
    @ClassRule
    public static final Timeout TIMEOUT = Timeout.seconds(120);
    /** The characters that split form parameters must reach the server as part of the password. */
    private static final String PASSWORD = "se&c=r%et";
    /**
     * Kept so stopServer can destroy the process after the last test.
     */
    private static Process server;
    /**
     * The port the server reports on its output; every test passes it to ConnectionSettings.
     */
    private static int port;
    /**
     * Shared by all tests and set at the very end of startServer, after the trust store
     * properties.
     */
    private static ResourceManagerFactory factory;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server runs under this JVM's own java launcher as a single source file. Its stderr
        // is inherited so its failures show in the test output, while its stdout is piped and read
        // below for the startup lines.
        server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "../stubs/lightweight/LightWeightStubServer.java", "src/test/resources/lightweight-data.txt", "0")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        Map<String, String> started = new HashMap<>();
        // Reads lines until three distinct keys have arrived or the stream ends, splitting each
        // line at its first '=' so a value may itself contain '='. If the process ends early, a
        // key is missing and parseInt(null) below throws NumberFormatException.
        for (String line; started.size() < 3 && (line = out.readLine()) != null;) {
            started.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
        }
        port = Integer.parseInt(started.get("port"));
        // These are JVM-wide system properties, so every HTTPS connection this JVM makes
        // afterwards uses the server's trust store.
        System.setProperty("javax.net.ssl.trustStore", started.get("truststore"));
        System.setProperty("javax.net.ssl.trustStorePassword", started.get("truststorepassword"));
        factory = ResourceManagerFactory.getFactory("LIGHTWEIGHT");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.destroy();
        // Waits at most ten seconds for the process to end.
        server.waitFor(10, TimeUnit.SECONDS);
    }

    /**
     * Connects as user "tester" on localhost. The ConnectionListener callbacks go to the returned
     * Recorder, and callers read them with next().
     */
    private static Recorder connect(ResourceManager manager, int serverPort, String password) throws Exception {
        Recorder connection = new Recorder();
        manager.connect(new ConnectionSettings("localhost", serverPort, "tester", password), connection.listener(ConnectionListener.class));
        return connection;
    }

    /** The answer to a request: its calls other than onRequested and onComplete, once both have come. */
    private static List<Call> answer(Recorder recorder) throws InterruptedException {
        // Holds the two bracketing methods still awaited; they may arrive in either order.
        List<Call> answer = new ArrayList<>();
        List<String> ends = new ArrayList<>(Arrays.asList("onRequested", "onComplete"));
        while (!ends.isEmpty()) {
            Call call = recorder.next();
            // Each bracket is removed the first time it appears, so a second onRequested or
            // onComplete would be kept as part of the answer. Example: onRequested, onResponse,
            // onError, onComplete yields [onResponse, onError].
            if (!ends.remove(call.method)) {
                answer.add(call);
            }
        }
        return answer;
    }

    /** The quotes of a quote request by symbol; its errors go to the list as "STATUS symbols" items. */
    private static Map<String, Quote> quotes(QuoteManager manager, List<String> errors, String... symbols) throws Exception {
        // A fresh Recorder per request keeps this answer apart from the connection callbacks.
        Recorder recorder = new Recorder();
        // Turnaround 7 tags the request, and the loop below checks that every answer event carries
        // it.
        manager.request(symbols, recorder.listener(QuoteRequestListener.class), new DefaultQuoteRequest(7L));
        Map<String, Quote> quotes = new HashMap<>();
        for (Call call : answer(recorder)) {
            SymbolEvent event = call.arg(0);
            assertEquals(Long.valueOf(7L), event.getTurnAround());
            // Any other method counts as an error, recorded as the status name and the
            // comma-joined symbols, e.g. "UNKNOWN_SYMBOL NOPE".
            if (call.method.equals("onResponse")) {
                quotes.put(event.getSymbol(), ((QuoteEvent) event).getQuote());
            } else {
                errors.add(event.getStatus().name() + " " + String.join(",", event.getSymbols()));
            }
        }
        // Natural ordering makes the list independent of callback order.
        errors.sort(null);
        return quotes;
    }

    /** The one call that answers an auth token request of a user connected with the password. */
    private static Call authenticate(String password) throws Exception {
        // A fresh authentication manager is used per call: it is connected, asked once with
        // turnaround 9, then disconnected.
        AuthenticationManager manager = factory.createAuthenticationManager();
        connect(manager, port, password);
        Recorder recorder = new Recorder();
        manager.request(recorder.listener(AuthTokenListener.class), new AuthenticationRequest(9L));
        List<Call> answer = answer(recorder);
        manager.disconnect();
        // Exactly one call comes between the brackets: onResponse on success, onError on refusal.
        assertEquals(1, answer.size());
        assertEquals(Long.valueOf(9L), ((StatusEvent) answer.get(0).arg(0)).getTurnAround());
        return answer.get(0);
    }

    @Test
    public void connectReportsStatusAndDisconnectsAndADeadPortIsAConnectionError() throws Exception {
        QuoteManager manager = factory.createQuoteManager();
        Recorder connection = connect(manager, port, PASSWORD);
        assertEquals("onConnected", connection.next().method);
        // A connected LightWeight manager reports its connection state as "N/A".
        assertEquals("N/A", manager.getStatus().getConnectionState());
        manager.disconnect();
        assertEquals("onDisconnected", connection.next().method);

        int deadPort;
        // Binding to port 0 takes a free port, which is closed again at once, so no server listens
        // there and connecting is expected to fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        // Only the first connection callback is read; it must be onError with the CONNECTION
        // status.
        Call error = connect(factory.createAuthenticationManager(), deadPort, PASSWORD).next();
        assertEquals("onError", error.method);
        assertEquals(LWAPI_ERROR.CONNECTION, ((StatusEvent) error.arg(0)).getStatus());
    }

    @Test
    public void quoteForOneSymbolHasTheServersFieldsDecoded() throws Exception {
        QuoteManager manager = factory.createQuoteManager();
        connect(manager, port, PASSWORD);
        List<String> errors = new ArrayList<>();
        Quote ibm = quotes(manager, errors, "IBM").get("IBM");
        // An empty error list means no callback other than onResponse came.
        assertEquals(new ArrayList<>(), errors);
        assertEquals("International Business Machines", ibm.getField(QUOTEFIELDS.COMPANY_QUOTE_FIELD));
        assertEquals("NYSE", ibm.getField(QUOTEFIELDS.LISTEXG_QUOTE_FIELD));
        assertEquals(CATEGORY.STOCK, ibm.getField(QUOTEFIELDS.CATEGORY_QUOTE_FIELD));
        // assertEquals(Object, Object) also compares the boxed type, so prices must decode as
        // Double, sizes as Long and times as Date.
        assertEquals(123.40, ibm.getField(QUOTEFIELDS.BID_QUOTE_FIELD));
        assertEquals(300L, ibm.getField(QUOTEFIELDS.BIDSIZE_QUOTE_FIELD));
        assertEquals(new Date(1719604798000L), ibm.getField(QUOTEFIELDS.DATETIMEBID_QUOTE_FIELD));
        assertEquals(123.50, ibm.getField(QUOTEFIELDS.ASK_QUOTE_FIELD));
        assertEquals(200L, ibm.getField(QUOTEFIELDS.ASKSIZE_QUOTE_FIELD));
        assertEquals(123.45, ibm.getField(QUOTEFIELDS.LAST_QUOTE_FIELD));
        assertEquals(100L, ibm.getField(QUOTEFIELDS.LASTSIZE_QUOTE_FIELD));
        assertEquals(new Date(1719604800000L), ibm.getField(QUOTEFIELDS.DATETIMELAST_QUOTE_FIELD));
        // Total volume decodes as a Double, while shares decode as a Long.
        assertEquals(4567890.0, ibm.getField(QUOTEFIELDS.TOTALVOL_QUOTE_FIELD));
        assertEquals(920000L, ibm.getField(QUOTEFIELDS.SHARES_QUOTE_FIELD));
        manager.disconnect();
    }

    /** OLD is answered with another symbol and a status other than ok; the quote after it still counts. */
    @Test
    public void quotesForSeveralSymbolsComeOnePerSymbolAndUnknownOnesAsErrors() throws Exception {
        QuoteManager manager = factory.createQuoteManager();
        connect(manager, port, PASSWORD);
        List<String> errors = new ArrayList<>();
        // Four symbols go in one request; only two of them come back as quotes.
        Map<String, Quote> quotes = quotes(manager, errors, "IBM", "OLD", "MSFT", "NOPE");
        assertEquals(new HashSet<>(Arrays.asList("IBM", "MSFT")), quotes.keySet());
        assertEquals("Microsoft", quotes.get("MSFT").getField(QUOTEFIELDS.COMPANY_QUOTE_FIELD));
        // The sort in quotes puts NOPE before OLD.
        assertEquals(Arrays.asList("UNKNOWN_SYMBOL NOPE", "UNKNOWN_SYMBOL OLD"), errors);
        manager.disconnect();
    }

    @Test(expected = NotSupportedException.class)
    public void otherQuoteCallsAreNotSupported() throws Exception {
        // The exception comes from the call itself; no connection is made first.
        factory.createQuoteManager().subscribe("IBM", null);
    }

    @Test
    public void authTokensAreTheUsersTokens() throws Exception {
        // PASSWORD holds '&', '=' and '%', so success here shows that the password survives form
        // encoding.
        Call tokens = authenticate(PASSWORD);
        assertEquals("onResponse", tokens.method);
        assertArrayEquals(new String[] {"tok-1", "tok-2"}, ((AuthTokenEvent) tokens.arg(0)).getAuthTokens());
    }

    @Test
    public void aWrongPasswordIsRefusedForQuotesAndTokens() throws Exception {
        QuoteManager manager = factory.createQuoteManager();
        connect(manager, port, "wrong");
        List<String> errors = new ArrayList<>();
        // With a wrong password no quote arrives; a single error event covers both symbols, joined
        // as "IBM,MSFT".
        assertEquals(new HashMap<>(), quotes(manager, errors, "IBM", "MSFT"));
        assertEquals(Arrays.asList("WRONG_USERNAMEPASSWORD IBM,MSFT"), errors);
        manager.disconnect();

        // The same refusal through the authentication manager comes as onError carrying
        // WRONG_USERNAMEPASSWORD.
        Call error = authenticate("wrong");
        assertEquals("onError", error.method);
        assertEquals(LWAPI_ERROR.WRONG_USERNAMEPASSWORD, ((StatusEvent) error.arg(0)).getStatus());
    }

    /** Raising the pool size above the maximum raises both, as the config listener says; quotes still come. */
    @Test
    public void poolSizeCanBeRaisedAboveTheMaximum() throws Exception {
        QuoteManager manager = factory.createQuoteManager();
        connect(manager, port, PASSWORD);
        // ResourceConfig is a shared instance, so the finally block must restore what the test
        // changes or later tests see the new pool settings.
        ResourceConfig config = ResourceConfig.getInstance();
        int size = config.getInt("jstandard.LIGHTWEIGHT.pool.size");
        int maximum = config.getInt("jstandard.LIGHTWEIGHT.pool.maximum_size");
        try {
            // The size is set two above the current maximum, e.g. a maximum of 10 gives a size of
            // 12.
            config.setProperty("jstandard.LIGHTWEIGHT.pool.size", maximum + 2);
            assertEquals(new HashSet<>(Arrays.asList("IBM")), quotes(manager, new ArrayList<>(), "IBM").keySet());
        } finally {
            // Both original values are put back, the maximum first, since the raise changed the
            // maximum as well as the size.
            config.setProperty("jstandard.LIGHTWEIGHT.pool.maximum_size", maximum);
            config.setProperty("jstandard.LIGHTWEIGHT.pool.size", size);
            manager.disconnect();
        }
    }
}
