/*
 * Stand-in for the HTTPS quote server that the LightWeight managers talk to; the real server
 * can't be had. It answers POST /echo, /quote and /auth on 127.0.0.1 from a plain text data file
 * (format in README.md), in the indented XML the SAX handlers of LightWeightQuoteManager and
 * LightWeightAuthenticationManager read. Its TLS key is made with the JDK's keytool when it starts.
 *
 * Run: java LightWeightStubServer.java <data file> <port, 0 = any>
 * Prints port=..., truststore=... and truststorepassword=..., one per line, once it listens.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LightWeightStubServer {

    static final class User {
        String password;
        final List<String> tokens = new ArrayList<>();
    }

    /** A quote: its symbol and its field elements (name, text) in file order. */
    record Quote(String symbol, List<String[]> fields) {
        /** The text of the first field with this name, or the given text when there is none. */
        String value(String name, String absent) {
            return fields.stream().filter(field -> field[0].equals(name)).map(field -> field[1]).findFirst().orElse(absent);
        }
    }

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Quote> quotes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: java LightWeightStubServer.java <data file> <port, 0 = any>");
            System.exit(2);
        }
        LightWeightStubServer stub = new LightWeightStubServer();
        stub.load(Paths.get(args[0]));

        // A fresh self-signed key for localhost and 127.0.0.1, in a store that clients also use
        // as their trust store; it is deleted when the server exits normally.
        Path dir = Files.createTempDirectory("lwstub");
        File store = dir.resolve("stub.p12").toFile();
        dir.toFile().deleteOnExit();
        store.deleteOnExit();
        byte[] random = new byte[12];
        new SecureRandom().nextBytes(random);
        String password = String.format("%024x", new java.math.BigInteger(1, random));
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-noprompt", "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", password).redirectErrorStream(true).start();
        // keytool's chatter is kept off stdout, which carries only the three lines below.
        String keytoolOutput = new String(keytool.getInputStream().readAllBytes());
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed: " + keytoolOutput);
        }

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password.toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), Integer.parseInt(args[1])), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/echo", exchange -> {
            readForm(exchange); // drained; the reachability check needs only the empty 200 reply
            reply(exchange, "text/plain; charset=UTF-8", "");
        });
        server.createContext("/quote", exchange -> reply(exchange, "text/xml; charset=UTF-8", stub.quote(readForm(exchange))));
        server.createContext("/auth", exchange -> reply(exchange, "text/xml; charset=UTF-8", stub.auth(readForm(exchange))));
        server.start();

        System.out.println("port=" + server.getAddress().getPort());
        System.out.println("truststore=" + store.getAbsolutePath());
        System.out.println("truststorepassword=" + password);
        System.out.flush();
    }

    /** Reads the data file: [user NAME] and [quote SYMBOL] sections of key=value lines. */
    void load(Path file) throws IOException {
        User user = null;
        Quote quote = null;
        int number = 0;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            number++;
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                String[] head = line.substring(1, line.length() - 1).strip().split("\\s+", 2);
                user = null;
                quote = null;
                if (head.length == 2 && head[0].equals("user")) {
                    user = new User();
                    users.put(head[1], user);
                } else if (head.length == 2 && head[0].equals("quote")) {
                    quote = new Quote(head[1], new ArrayList<>());
                    quotes.put(head[1], quote);
                } else {
                    throw new IOException(file + ":" + number + ": expected [user NAME] or [quote SYMBOL]");
                }
                continue;
            }
            int eq = line.indexOf('=');
            if (eq <= 0 || (user == null && quote == null)) {
                throw new IOException(file + ":" + number + ": expected key=value inside a section");
            }
            String key = line.substring(0, eq).strip();
            String value = line.substring(eq + 1).strip();
            if (quote != null) {
                quote.fields().add(new String[] { key, value });
            } else if (key.equals("password")) {
                user.password = value;
            } else if (key.equals("token")) {
                user.tokens.add(value);
            } else {
                throw new IOException(file + ":" + number + ": a user has only password= and token= lines");
            }
        }
    }

    /** The body is username=U&pwd=P[&ip=..][&fields=..&timefmt=..&datefmt=..][&symbols=S1,S2]. */
    static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        try (InputStream in = exchange.getRequestBody()) {
            // The pairs are split here; the credentials (UTF-8) and symbols are decoded where read.
            for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.putIfAbsent(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return form;
    }

    boolean loggedIn(Map<String, String> form) {
        User user = users.get(decode(form.get("username")));
        return user != null && user.password != null && user.password.equals(decode(form.get("pwd")));
    }

    String auth(Map<String, String> form) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><auth>");
        if (!loggedIn(form)) {
            xml.append("\n  <exception/>");
        } else {
            for (String token : users.get(decode(form.get("username"))).tokens) {
                xml.append("\n  <authtoken>").append(escape(token)).append("</authtoken>");
            }
        }
        return xml.append("\n</auth>").toString();
    }

    /**
     * One quote element per non-empty requested symbol, in request order: status ok (or the
     * quote's status= field) with the symbol (or its symbol= field) and its other fields, or status
     * notfound with the requested symbol only.
     */
    String quote(Map<String, String> form) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><quotes>");
        if (!loggedIn(form)) {
            xml.append("\n  <exception/>");
        } else if (form.get("symbols") != null) {
            // Symbols are URL-encoded as ISO-8859-1 one by one and joined with a literal ','.
            for (String item : form.get("symbols").split(",", -1)) {
                String request = URLDecoder.decode(item, StandardCharsets.ISO_8859_1);
                if (request.isEmpty()) {
                    continue;
                }
                Quote quote = quotes.get(request);
                xml.append("\n  <quote request=\"").append(escape(request)).append("\" status=\"")
                        .append(escape(quote != null ? quote.value("status", "ok") : "notfound")).append("\">\n    <symbol>")
                        .append(escape(quote != null ? quote.value("symbol", quote.symbol()) : request)).append("</symbol>");
                if (quote != null) {
                    for (String[] field : quote.fields()) {
                        if (field[0].equals("status") || field[0].equals("symbol")) {
                            continue;
                        }
                        xml.append("\n    <").append(field[0]).append('>').append(escape(field[1])).append("</").append(field[0]).append('>');
                    }
                }
                xml.append("\n  </quote>");
            }
        }
        return xml.append("\n</quotes>").toString();
    }

    static String decode(String value) {
        return value == null ? null : URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    static void reply(HttpExchange exchange, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
