/*
 * Requests authentication tokens from the auth service without blocking the caller. request hands
 * a Runnable to the shared thread pool through executeRequest and then reports onRequested. That
 * event means only that the work was queued, not that tokens arrived. The Runnable POSTs the
 * stored credentials and feeds the XML reply to AuthenticationSaxProcessor. The processor collects
 * the text of authtoken elements and sends one onResponse at the end of the document, unless an
 * error element or a parse failure was seen. The turnaround value from the request is copied into
 * every event so the caller can match events to requests.
 */
package com.caltarex.jstandard.managers.lightweight;

import com.caltarex.jstandard.beans.authentication.AuthenticationRequest;
import com.caltarex.jstandard.event.AuthTokenEvent;
import com.caltarex.jstandard.event.AuthTokenListener;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.exception.ResourceManagerException;
import com.caltarex.jstandard.managers.AuthenticationManager;
import com.caltarex.jstandard.utils.LoggingUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The implementation for the lightweight authentication manager.
 * 
 */
class LightWeightAuthenticationManager extends LightWeightResourceManager implements AuthenticationManager {

    private static final Log LOG = LogFactory.getLog(LightWeightAuthenticationManager.class);
    /**
     * Source string placed in every event this manager and its SAX processor emit.
     */
    private static final String EVENT_SOURCE = "LightWeightAuthenticationManager";

    /**
     * Request an authentication token. 
     *
     * @param authTokenListener the listeners that is notified of events. {@link AuthTokenListener}
     * @param authenticationRequest contains an indicator that will be returned with each auth token in the event so the caller can track the request. 
     */
    @Override
    public void request(final AuthTokenListener authTokenListener, final AuthenticationRequest authenticationRequest) {
        try {
            // processData only builds the task; no network work happens here, so the onRequested
            // SUCCESS that follows means the task was accepted by the pool.
            executeRequest(processData(authTokenListener, authenticationRequest.getTurnAround()));
            authTokenListener
                    .onRequested(new LightWeightStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, authenticationRequest.getTurnAround(), LightWeightCodes.LWAPI.SUCCESS));
        } catch (Exception e) {
            // This path sends no onComplete of its own; onComplete comes only from the finally
            // block of a task that ran.
            authTokenListener.onError(new LightWeightStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, authenticationRequest.getTurnAround(), LightWeightCodes.LWAPI_ERROR.UNKNOWN));
            if (LOG.isErrorEnabled()) {
                LOG.error(LoggingUtil.sanitize("Could not make a request with turnaround value:" + authenticationRequest.getTurnAround()), e);
            }
        }
    }

    /**
     * Processes the response from the service. 
     * 
     * @param authTokenListener the listener that events are sent to. 
     * @param turnAround the turnaround value. 
     * @return a Runnable which will be executed asynchronously. 
     */
    private Runnable processData(final AuthTokenListener authTokenListener, final Long turnAround) {
        return new Runnable() {
            @Override
            public void run() {
                // Declared outside the try so the finally block can disconnect it on every path.
                HttpURLConnection resourceConnection = null;
                try {
                    // Passing null appends no symbols, so the body holds only username, pwd and an
                    // optional ip. getConnection has already written and sent the body when it
                    // returns.
                    resourceConnection = getConnection(null);
                    InputStream authStream = resourceConnection.getInputStream();

                    // process catches its own parser failures and reports them as PARSE, so those
                    // never reach the catch blocks below.
                    new AuthenticationSaxProcessor(authStream, authTokenListener, turnAround).process();

                    authStream.close();
                    authStream = null;
                } catch (MalformedURLException e) {
                    authTokenListener.onError(new LightWeightStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, turnAround, LightWeightCodes.LWAPI_ERROR.CONNECTION));
                    if (LOG.isErrorEnabled()) {
                        LOG.error(LoggingUtil.sanitize("Malformed URL for request with turnaround value:" + turnAround), e);
                    }
                } catch (IOException e) {
                    // HttpURLConnection.getInputStream throws IOException for error HTTP statuses,
                    // so a rejected request lands here rather than in the parser.
                    authTokenListener.onError(new LightWeightStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, turnAround, LightWeightCodes.LWAPI_ERROR.CONNECTION));
                    if (LOG.isErrorEnabled()) {
                        LOG.error(LoggingUtil.sanitize("Could not complete processing response with turnaround value:" + turnAround), e);
                    }
                } catch (Exception e) {
                    authTokenListener.onError(new LightWeightStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, turnAround, LightWeightCodes.LWAPI_ERROR.UNKNOWN));
                    if (LOG.isErrorEnabled()) {
                        LOG.error(LoggingUtil.sanitize("Could not complete processing response with turnaround value:" + turnAround), e);
                    }
                } finally {
                    if (resourceConnection != null) {
                        resourceConnection.disconnect();
                    }
                    resourceConnection = null;
                    // Sent last on every path, even after an onError, and always with SUCCESS
                    // type, so listeners can treat it as the end-of-request marker rather than as
                    // the outcome.
                    authTokenListener.onComplete(new LightWeightStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, turnAround, LightWeightCodes.LWAPI.SUCCESS));
                }
            }
        };

    }

    /**
     * Since this request will be given turnaround values and we are receiving xml responses asynchronously we process with SAX to take advantage of the event-based 
     * nature of processing xml data. 
     * 
     * \@NotThreadSafe
     * 
     */
    protected class AuthenticationSaxProcessor extends DefaultHandler implements Serializable {

        private static final long serialVersionUID = -4530001949047064152L;
        // parser features that guard against XML external entity attacks
        private static final String FEATURES_EXTERNAL_GENERAL_ENTITIES = "http://xml.org/sax/features/external-general-entities";
        /**
         * Setting a feature the parser does not recognise throws, which process reports as a PARSE
         * error before any parsing starts.
         */
        private static final String FEATURES_DISALLOW_DOCTYPE_DECL = "http://apache.org/xml/features/disallow-doctype-decl";

        private InputStream authStream;
        private AuthTokenListener authTokenListener;
        private Long turnAround;
        /**
         * Set by any error element or by a parse failure; once true it stops endDocument from
         * sending onResponse.
         */
        private boolean error = false;
        /**
         * SAX may split one text node across several characters calls, so the text is accumulated
         * here and reset at element boundaries.
         */
        private StringBuilder elementValue;
        /**
         * Tokens in document order, one entry per authtoken element, duplicates kept.
         */
        private List<String> authTokens;

        /**
         * Create an authentication response object. 
         * 
         * @param authStream the response from the service. 
         * @param authTokenListener the authToken listener to notify events. 
         * @param turnAround the turnaround value. 
         */
        public AuthenticationSaxProcessor(InputStream authStream, AuthTokenListener authTokenListener, Long turnAround) {
            this.authStream = authStream;
            this.authTokenListener = authTokenListener;
            this.elementValue = new StringBuilder();
            this.turnAround = turnAround;
            this.authTokens = new ArrayList<String>();
        }

        /**
         * Parsing is synchronous: every callback below runs on the calling pool thread before
         * process returns.
         */
        public void process() throws IOException {
            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setFeature(FEATURES_EXTERNAL_GENERAL_ENTITIES, false);
                factory.setFeature(FEATURES_DISALLOW_DOCTYPE_DECL, true);
                SAXParser parser = factory.newSAXParser();

                parser.parse(authStream, this);

                parser = null;
                factory = null;
            } catch (Exception e) {
                error = true;
                authTokenListener
                        .onError(new LightWeightStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, turnAround, LightWeightCodes.LWAPI_ERROR.PARSE));
                if (LOG.isErrorEnabled()) {
                    LOG.error(LoggingUtil.sanitize("Could not create parser, either format is incorrect or a valid parser is not available:" + turnAround), e);
                }
            }
        }

        @Override
        public void startDocument() throws SAXException {
            super.startDocument();
        }

        @Override
        public void endDocument() throws SAXException {
            super.endDocument();
            // Any error element suppresses the response even if tokens were collected. For
            // "<r><authtoken>a</authtoken><error/></r>" the listener gets onError UNKNOWN and no
            // onResponse. With no authtoken elements and no errors, onResponse carries an empty
            // array.
            if (!error) {
                AuthTokenEvent authTokenEvent = new AuthTokenEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, authTokens.toArray(new String[authTokens.size()]));
                authTokenEvent.setTurnAround(turnAround);
                authTokenListener.onResponse(authTokenEvent);
            }
        }

        @Override
        public void startElement(String uri, String localName, String qualifiedName, Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qualifiedName, attributes);
            // The value of an element is only the text after its start tag.
            elementValue.setLength(0);
        }

        @Override
        public void endElement(String uri, String localName, String qualifiedName) throws SAXException {
            super.endElement(uri, localName, qualifiedName);
            // Names match case-insensitively on either form. A parser from the default factory is
            // not namespace-aware and may pass an empty localName, so the qualified name is what
            // usually matches.
            if (localName.equalsIgnoreCase("authtoken") || qualifiedName.equalsIgnoreCase("authtoken")) {
                // The value is not trimmed and holds the text since the authtoken start tag. For
                // "<a>x</a>\n<authtoken>t</authtoken>" the token is "t".
                authTokens.add(elementValue.toString());
            } else if (localName.equalsIgnoreCase("exception") || qualifiedName.equalsIgnoreCase("exception")) {
                // Each error element sends its own onError, so "<errors><error/></errors>"
                // produces two UNKNOWN events.
                error = true;
                authTokenListener.onError(new LightWeightStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, turnAround, LightWeightCodes.LWAPI_ERROR.WRONG_USERNAMEPASSWORD));
            } else if (localName.equalsIgnoreCase("errors") || qualifiedName.equalsIgnoreCase("errors") || localName.equalsIgnoreCase("xcpt")
                    || qualifiedName.equalsIgnoreCase("xcpt") || localName.equalsIgnoreCase("error") || qualifiedName.equalsIgnoreCase("error")) {
                error = true;
                authTokenListener.onError(new LightWeightStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, turnAround, LightWeightCodes.LWAPI_ERROR.UNKNOWN));
            }
            // Clearing after every end tag means a parent's value is only the text after its last
            // child. For "<authtoken>a<b/>c</authtoken>" the token is "c".
            elementValue.setLength(0);
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            super.characters(ch, start, length);
            // Appends each chunk rather than replacing, so a text node delivered in several calls
            // is rebuilt whole.
            elementValue.append(ch, start, length);
        }

    }

    @Override
    public String resourceLocationSettings() {
        // getConnection appends this only for the QUOTE service, so the auth request body never
        // includes it.
        return "";
    }

    @Override
    public SERVICE getService() {
        // connect uses this to build the resource location, so requests go to the auth path.
        return SERVICE.AUTH;
    }

    @Override
    public void disconnect() throws ResourceManagerException {
        // Sends onDisconnected to the listener stored by connect.
        super.disconnect();
    }

}
