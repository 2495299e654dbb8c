/*
 * Manages one native DBC connection and the event-loop thread that receives its messages. connect
 * builds a DbcSession under the instance lock, starts the native connect and has the subclass
 * start the loop thread through initMainThread. That thread's run calls startEventForSession,
 * which waits on the session's portable event, drains messages with DbcGetMessageMx and passes
 * each one to the subclass's processMessage. The processDbcNotify handlers turn connect,
 * disconnect and trying statuses into listener events, and they use shouldReconnect to decide
 * whether to stop the loop. Stopping only sets the thread's interrupt flag; the loop then runs the
 * stored cleanup callback, and run's finally block closes the connection through
 * closeConnectionForSession, which destroys the session and removes the shutdown hook.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.beans.ResourceConfig;
import com.caltarex.jstandard.beans.ResourceStatus;
import com.caltarex.jstandard.event.ConnectionEvent;
import com.caltarex.jstandard.event.ConnectionListener;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.exception.ConnectionException;
import com.caltarex.jstandard.exception.ResourceManagerException;
import com.caltarex.jstandard.jna.DbcAPI;
import com.caltarex.jstandard.jna.PortLibThreadAPI;
import com.caltarex.jstandard.jna.structures.ConnectionStatusStructure;
import com.caltarex.jstandard.managers.AbstractResourceManager;
import com.caltarex.jstandard.utils.LoggingUtil;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Subclasses supply processMessage, cleanUpAndDisconnect and initMainThread; initMainThread must
 * set thread before the loop starts, because run skips the loop when thread is null and the loop
 * calls thread.isInterrupted() on every pass.
 */
abstract class DbcResourceManager extends AbstractResourceManager
{
    private static final Log log = LogFactory.getLog( DbcResourceManager.class );

    /**
     * Read without the lock by connect, the loop and getStatus, and set to null by
     * destroySessionObjects on another thread; volatile so those readers see the change. Null
     * means connect will build a fresh session.
     */
    protected volatile DbcSession session;
    /**
     * The event-loop thread; interrupting it ends both the outer and inner loops in
     * startEventForSession.
     */
    protected Thread thread;

    /**
     * Passed into events built from the field; connect's connecting events read it directly, the
     * other events read it through getEventSource.
     */
    private String eventSource;
    /**
     * Target passed to session.connect on the first connect only.
     */
    private int serverToConnect;

    /**
     * Read once at class load; when true, a failed connect notification always stops the loop,
     * whatever shouldReconnect would return.
     */
    public static final boolean MANUAL_DISCONNECT =
            ResourceConfig.getInstance( ).getBoolean( "jstandard.DBC.manualConnect" );

    /**
     * Run on the loop thread after the loop exits and before run's finally block closes the
     * connection.
     */
    interface CleanupCallback
    {
        void cleanUp( );
    }

    /**
     * Set only by interruptAndWait when given a non-null callback and never cleared here, so a
     * stored callback runs again at every later loop exit.
     */
    private CleanupCallback cleanupCallback;

    /**
     * A message key equal to this, ignoring case, disables automatic reconnect in shouldReconnect.
     */
    private static final String NORECONNECT_STRING = "NORECONNECT";

    /**
     * Registered by startEventForSession and removed and nulled by closeConnectionForSession under
     * the instance lock.
     */
    private Thread shutDownHookThread;

    /**
     * Does nothing here; subclasses may override it.
     */
    protected void close( ) throws ResourceManagerException
    {
    }

    /**
     * Replaces the session without taking the lock and without sending any event.
     */
    protected void setSession( final DbcSession session )
    {
        this.session = session;
    }

    public DbcResourceManager( final String eventSource, final int serverToConnect )
    {
        super( );
        this.eventSource = eventSource;
        this.serverToConnect = serverToConnect;
    }

    /**
     * Three outcomes: an already connected session gets an immediate onConnected and a return; a
     * null session is built and connected; a session that exists but is not connected gets no
     * action and no event. Connection failures are reported to the listener, not thrown.
     */
    @Override
    public void connect( final ConnectionSettings connectionSettings,
            final ConnectionListener connectionListener ) throws ResourceManagerException
    {
        if( connectionSettings == null || connectionListener == null )
        {
            throw new ResourceManagerException( "Without connection settings or listener the connection cannot be initialized." );
        }
        //
        // Checking to see if it was a successful connect and send the appropriate
        // notification to the client
        Boolean isSessionNotNull = session != null;
        // Short-circuits, so isConnected() is only called when a session exists.
        Boolean isSessionConnected = isSessionNotNull && session.isConnected( );
        
        if( isSessionNotNull && isSessionConnected )
        {
            final ConnectionEvent connectedEvent = new DbcConnectionEvent( this.getEventSource( ),
                    StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS,
                    session.getConnectedHost( ), session.getConnectionLocalIp( ) );
            connectionListener.onConnected( connectedEvent );
            //
            return;
        }
        //
        if( session == null )
        {
            // Both values are carried out of the synchronized block so the listener events are
            // sent after the lock is released.
            int connectStatus = 0;
            ConnectionException connException = null;
            // Same monitor as closeConnectionForSession, so building a session and closing one
            // never overlap.
            synchronized( DbcResourceManager.this )
            {
                //
                // Double checked locking
                if( session == null )
                {
                    // Stored before the session is built because the loop's handlers fetch the
                    // listener through getConnectionListener.
                    this.setConnectionListener( connectionListener );
                    this.setConnectionSettings( connectionSettings );
                    if( log.isDebugEnabled( ) )
                    {
                        log.debug( LoggingUtil.sanitize( "Creating a new Session Object and calling connect" ) );
                    }
                    if( log.isInfoEnabled( ) )
                    {
                        log.info( LoggingUtil.sanitize( "Creating a new Session Object and calling connect" ) );
                    }
                    // Must exist before connectForSession, which calls session.connect.
                    session = new DbcSession( connectionSettings, eventSource );
                    // A failed connect is caught rather than thrown so initMainThread still runs;
                    // the failure branch below then interrupts that thread.
                    try
                    {
                        // create new session object and Connect
                        connectStatus = connectForSession( serverToConnect );
                    }
                    catch( ConnectionException ce )
                    {
                        connException = ce;
                    }
                    // create new event loop thread
                    initMainThread( );

                }

            }
            // If the connect notification has already marked the session connected, or the session
            // has already been destroyed, no connecting event is sent.
            if( session != null && !session.isConnected( ) )
            {
                ConnectionEvent event=null;
                if( connException == null )
                {
                    // Success path: onConnecting with the code looked up from the status that
                    // session.connect returned.
                    event = new DbcConnectionEvent( eventSource, StatusEnum.TYPE.SUCCESS,
                            DbcCodes.DBCAPI.SUCCESS.find( connectStatus ) );
                    getConnectionListener( ).onConnecting( event );
                }
                else
                {
                    // Failure path: the code comes from the exception, and the listener gets
                    // onConnecting and then onError, each with its own event object.
                    event = new DbcConnectionEvent( eventSource, DbcCodes.DBCAPI_ERROR.UNKNOWN.find( connException.getCode( ) ), connException );
                    getConnectionListener( ).onConnecting( event );
                    ConnectionEvent eventError = new DbcConnectionEvent( eventSource, DbcCodes.DBCAPI_ERROR.UNKNOWN.find( connException.getCode( ) ), connException );
                    getConnectionListener( ).onError( eventError );
                    if(log.isInfoEnabled())
                    {
                        log.info( LoggingUtil.sanitize("Calling interruptAndWait from connect inside DbcResourceManager") );
                    }
                    // Stops the loop just started; run's finally block then closes the connection
                    // and sends onDisconnected.
                    interruptAndWait( );
                }

            }
        }
    }

    /**
     * Disconnects manually by cleaning up and stopping the event loop.
     */
    @Override
    public void disconnect( )
    {
        // Hands the whole teardown to the subclass, with status 0, no message and the manual flag
        // set.
        cleanUpAndDisconnect( 0, null, true );
    }

    protected void interruptAndWait( )
    {
        // Passes null, so whatever callback was stored earlier is kept.
        interruptAndWait( null );
    }

    /**
     * This only sets the interrupt flag and returns; the shutdown hook waits for the loop itself.
     * The loop notices the flag at its next isInterrupted() check, then runs the stored callback
     * and leaves run(), whose finally block closes the connection. A null callback keeps any
     * callback stored earlier.
     */
    protected void interruptAndWait( final CleanupCallback cleanupCallback )
    {
        try
        {
            if( thread != null )
            {
                if( cleanupCallback != null )
                {
                    this.cleanupCallback = cleanupCallback;
                }
                // Skips a thread that has ended or is already flagged, so several handlers calling
                // this in turn cause a single interrupt.
                if( thread.isAlive( )&&( thread.isInterrupted( ) == false ) )
                {
                    thread.interrupt( );
                }
            }
        }
        catch( Exception e )
        {
            // Any exception is logged and swallowed, so the calling handler carries on.
            log.error( LoggingUtil.sanitize( "Interrupting the thread before cleaning up resources threw exception." ), e );
        }
    }

    /**
     * Entry point for the loop thread. The finally block closes the connection even if the loop
     * throws, but only while the session and its event queue still exist; after
     * destroySessionObjects it is skipped.
     */
    public void run( )
    {
        try
        {
            if( session != null && thread != null )
            {
                // has to be the while loop - ready to receive events
                startEventForSession( );
            }
        }
        finally
        {
            if( session != null && session.getEventQueue( ) != Pointer.NULL )
            {
                closeConnectionForSession( );
            }
        }
    }

    /**
     * Called on the loop thread for each message read with a zero return. messageKey and buffer
     * are reused between calls, so only the first messageKeyLength and bufferLength bytes belong
     * to the current message.
     */
    protected abstract void processMessage( final int messageType, final int status,
            final byte[] messageKey, final int messageKeyLength, final byte[] buffer,
            final int bufferLength );

    /**
     * disconnect calls this with (0, null, true); what it does is left to the subclass.
     */
    protected abstract void cleanUpAndDisconnect( final int errorCode, final String message,
            final boolean manualDisconnect );

    /**
     * Called inside the lock right after the first connect attempt, whether or not that attempt
     * failed.
     */
    protected abstract void initMainThread( );

    protected int connectForSession( final int connectTo ) throws ConnectionException
    {
        // Uses the current event source; it needs a non-null session.
        return connectForSession( connectTo, getEventSource( ) );
    }

    /**
     * Returns session.connect's status unchanged; a ConnectionException reaches the caller as is.
     */
    protected int connectForSession( final int connectTo, final String eventSource )
            throws ConnectionException
    {
        int connectStatus = 0;

        try
        {
            connectStatus = session.connect( connectTo );
        }
        catch( ConnectionException ce )
        {
            throw ce;
        }

        return connectStatus;
    }

    /**
     * Runs on the loop thread through run and blocks until the thread is interrupted or the
     * session, connection or event queue is torn down.
     */
    public void startEventForSession( )
    {
        if( log.isDebugEnabled( ) )
        {
            // Dereferences thread, so it must be set before this runs.
            log.debug( LoggingUtil.sanitize( "Starting thread run for ... " + thread.getName( ) ) );
        }

        // Registered each time the loop starts and removed in closeConnectionForSession(). On JVM
        // exit it interrupts the loop and waits for it, so the connection is closed.
        shutDownHookThread = new Thread( )
        {
            @Override
            public void run( )
            {
                try
                {
                    // Does nothing if the queue is already off, meaning the loop has ended or is
                    // ending on its own.
                    if( session != null && session.isEventQueueOn( ) )
                    {
                        if(log.isDebugEnabled( ))
                            log.debug( LoggingUtil.sanitize( "Running shutdown hook and event queue is on:"
                                + session.isEventQueueOn( ) ) );
                        if(log.isInfoEnabled( ))
                            log.info( LoggingUtil.sanitize( "Calling interruptAndWait from run shutdown hook inside startEventForSession" ) );
                        // Read before interrupting because the session can be destroyed on the
                        // loop thread right after the interrupt.
                        long waitMillis = session.getEventQueueTimeout( );
                        interruptAndWait( );
                        // The loop notices the interrupt once its event wait returns, within this
                        // timeout, and then closes the connection; the JVM halts after the hooks.
                        thread.join( waitMillis );
                    }
                }
                catch( Exception e )
                {
                    if( log.isErrorEnabled( ) )
                    {
                        log.error( LoggingUtil.sanitize( "Could not stop event in shutdown hook." ), e );
                    }
                }
            }
        };

        // A new hook object is built on every call, so a restarted loop never registers the same
        // hook object twice.
        Runtime.getRuntime( ).addShutdownHook( shutDownHookThread );

        // buffers and lengths for the received messages
        final int MAX_BUFFER_LENGTH = 5000;
        // The key buffer has a fixed 255 bytes; the data buffer starts at 5000 bytes and only
        // grows.
        int messageType = 0;
        int messageStatus = 0;
        byte messageKey[] = new byte[255];
        byte buffer[] = new byte[MAX_BUFFER_LENGTH];
        int messageKeyLength = messageKey.length;
        int bufferLength = buffer.length;
        // Outer loop: one wait for the portable event per pass, then a full drain of the message
        // queue.
        while( !thread.isInterrupted( ) )
        {
            if(log.isTraceEnabled( ))
                log.trace( LoggingUtil.sanitize( "Inside DoubleCheck for while loop" ) );
            // Placeholder that is overwritten before it is used. Return values other than 0, -1
            // and 258 fall through, and the loop simply waits again.
            int portableEventReturnValue = -9999;
            int messageReturnValue = 0;
            // Both a Java null and Pointer.NULL mean there is no queue; either one ends the loop
            // through the else branch below.
            if( session != null && session.isEventQueueOn( ) && session.getEventQueue( ) != null && 
                    session.getEventQueue( ) != Pointer.NULL)
            {
                if( log.isDebugEnabled( ) )
                {
                    log.debug( LoggingUtil.sanitize( "Calling GetWaitForPortableEvent inside Main Loop" ) );
                }
                // Blocks for up to the queue timeout, so an interrupt is only seen once this call
                // returns.
                portableEventReturnValue = PortLibThreadAPI.portapi.GetWaitForPortableEvent( session.getEventQueue( ),
                        session.getEventQueueTimeout( ) );
                if(log.isTraceEnabled( ))
                    log.trace( LoggingUtil.sanitize( "portable event return value: " + portableEventReturnValue ) );
                // Signalled: read messages until the queue reports empty, an error occurs, the
                // session goes away or the thread is interrupted.
                if(portableEventReturnValue == 0)
                {
                    messageReturnValue = 0;
                    // Inner drain loop; processing several messages per signal keeps messages from
                    // waiting for the next signal.
                    while( !thread.isInterrupted( ) )
                    {
                        // The API overwrote bufferLength with the previous message's size, so it
                        // is reset to the full buffer. Example: the buffer grew to 8000 after a
                        // -4; 8000 > 5000, so the value stays 8000, which already matches
                        // buffer.length.
                        if( bufferLength <= MAX_BUFFER_LENGTH )
                        {
                            bufferLength = buffer.length;
                        }
                        // Reset each pass because the API overwrites it with the received key's
                        // length.
                        messageKeyLength = messageKey.length;

                        // let the API fill in these variables
                        IntByReference bufferLengthRef = new IntByReference( bufferLength );
                        // Fresh references each pass, each carrying a capacity in and the value
                        // the API reports out.
                        IntByReference messageKeyLengthRef = new IntByReference( messageKeyLength );
                        IntByReference messageTypeRef = new IntByReference( 0 );
                        IntByReference messageStatusRef = new IntByReference( 0 );

                        // check for incoming messages
                        if( session == null || session.getConnection( ) == null || session.getConnection( ) == Pointer.NULL
                                || !session.isEventQueueOn( ) || session.getEventQueue( ) == null  || 
                                session.getEventQueue( ) == Pointer.NULL)
                        {
                            if( log.isDebugEnabled( ) )
                            {
                                log.debug( LoggingUtil.sanitize( "Quitting internal loop , session NULL" ) );
                            }
                            // closeConnectionForSession on another thread may have cleared the
                            // connection or queue between messages; breaking lets the outer check
                            // end the loop.
                            break;
                        }
                        else
                        {
                            if( log.isDebugEnabled( ) )
                            {
                                log.debug( LoggingUtil.sanitize( "Calling DbcGetMessageMx inside Main Loop" ) );
                            }
                            // Fills messageKey and buffer in place and reports type, status and
                            // actual lengths through the references.
                            messageReturnValue = DbcAPI.dbcapi.DbcGetMessageMx( session.getConnection( ),
                                    messageTypeRef, messageStatusRef, messageKey,
                                    messageKeyLengthRef, buffer, bufferLengthRef, true );

                            // The outputs are copied whatever the return value; on -4 the buffer
                            // length holds the size the message needs.
                            messageType = messageTypeRef.getValue( );
                            messageStatus = messageStatusRef.getValue( );
                            messageKeyLength = messageKeyLengthRef.getValue( );
                            bufferLength = bufferLengthRef.getValue( );
                            if(log.isTraceEnabled( ))
                                log.trace( LoggingUtil.sanitize( "message return value:" + messageReturnValue ) );
                            // A non-zero return ends this drain unless it is the buffer-too-small
                            // case, which retries.
                            if( messageReturnValue != 0 )
                            {
                                // queue empty
                                if( messageReturnValue == -109 )
                                {
                                    // Empty queue is normal: the break below returns to waiting
                                    // for the next event.
                                    if(log.isTraceEnabled( ))
                                        log.trace( LoggingUtil.sanitize( "error queue empty:" + messageReturnValue ) );
                                }
                                // buffer too small, grow it to the reported length and retry
                                else if( messageReturnValue == -4 )
                                {
                                    // Example: a 5000-byte buffer and a reported 8000 produces an
                                    // 8000-byte buffer and a second read attempt.
                                    bufferLength = bufferLengthRef.getValue( );
                                    if( log.isDebugEnabled( ) )
                                        log.debug( LoggingUtil.sanitize( "bufferlength:" + bufferLength ) );
                                    buffer = null;
                                    buffer = new byte[bufferLength];
                                    // Skips the break, so the same inner loop retries the read
                                    // with the larger buffer.
                                    continue;
                                }
                                else
                                {
                                    if( log.isDebugEnabled( ) )
                                        log.debug( LoggingUtil.sanitize( "DBCAPI error code: " + messageReturnValue ) );

                                }
                                // Reached for an empty queue or any other error code; the outer
                                // loop waits for the next event.
                                break;
                            }
                            // process the message if successful
                            else
                            {
                                if(log.isTraceEnabled( ))
                                    log.trace( LoggingUtil.sanitize( "process messages now." ) );
                                if( log.isDebugEnabled( ) )
                                {
                                    log.debug( LoggingUtil.sanitize( "Calling processMessage inside Main Loop" ) );
                                }
                                // After processing, the inner loop reads again until the queue is
                                // drained.
                                processMessage( messageType, messageStatus, messageKey,
                                        messageKeyLength, buffer, bufferLength );
                            }
                        }
                    }
                }
                // if problem in receiving, then log and continue
                else if(portableEventReturnValue == -1)
                {
                    if(log.isDebugEnabled( ))
                        log.debug( LoggingUtil.sanitize( "error on wait for event \n" ) );
                    // A failed wait is reported but does not stop the loop; each later failure
                    // sends its own onError.
                    ConnectionEvent errorEvent = new DbcConnectionEvent( this.getEventSource( ),
                            StatusEnum.TYPE.ERROR, DbcCodes.PORT_EVENT.WAIT_FAILED );
                    getConnectionListener( ).onError( errorEvent );
                }
                // keep waiting if a time-out occurs
                else if(portableEventReturnValue == 258)
                {
                    // A timeout just loops, which gives the interrupt check another chance to run.
                    if(log.isTraceEnabled( ))
                        log.trace( LoggingUtil.sanitize( "Received WAIT_TIMEOUT on portable event, continue waiting" ) );
                }
            }
            else
            {
                if( log.isDebugEnabled( ) )
                {
                    log.debug( LoggingUtil.sanitize( "Quitting Main loop , session NULL" ) );
                }
                // No usable session or queue: leave the loop so run's finally block and the
                // callback can run.
                break;
            }
        }//end of while loop

        // Runs on the loop thread before run's finally block closes the connection.
        if( cleanupCallback != null )
        {
            cleanupCallback.cleanUp( );
        }
        if( log.isDebugEnabled( ) )
        {
            log.debug( LoggingUtil.sanitize( "Finishing thread run for ... " + thread.getName( ) ) );
        }

    }

    /**
     * Returns null when there is no open connection or when any exception occurs; callers must
     * handle null.
     */
    @Override
    public ResourceStatus getStatus( )
    {
        ResourceStatus resourceStatus = null;
        try
        {
            if( session != null && session.getConnection( ) != null && session.getConnection( ) != Pointer.NULL )
            {
                ConnectionStatusStructure status = new ConnectionStatusStructure( );

                // The native call fills the structure in place; its return value is not checked
                // here.
                DbcAPI.dbcapi.DbcGetStatus( session.getConnection( ), status );

                resourceStatus = new DbcResourceStatus( status );
            }
        }
        catch( Exception e )
        {
            // Added as a defensive measure for handling any exceptions
            if( log.isTraceEnabled( ) )
            {
                log.trace( LoggingUtil.sanitize( "Session is null inside getStatus()" ) );
            }
            // Any failure, including a session destroyed between the check and the call, produces
            // null.
            resourceStatus = null;
        }

        return resourceStatus;
    }

    protected void closeConnectionForSession( )
    {
        // The default form sends onDisconnected to the listener.
        closeConnectionForSession( true, getEventSource( ) );
    }

    protected void closeConnectionForSession( final boolean sendDisconnected,
            final String eventSource )
    {
        // variables to hold responses from dbcapi calls
        int closeStatus = -105;
        // closeStatus starts non-zero, so if another thread closed the connection between this
        // check and the locked one, no native close happens and a caller with sendDisconnected
        // gets an error event.
        if( session != null && session.getConnection( ) != null && session.getConnection( ) != Pointer.NULL )
        {
            // Same monitor as connect's session creation.
            synchronized( DbcResourceManager.this )
            {
                if( log.isTraceEnabled( ) )
                {
                    log.trace( LoggingUtil.sanitize( "Inside DoubleCheck for closeConnectionForSession" ) );
                }
                //
                // Having a double locked check ...
                if( session != null && session.getConnection( ) != null && session.getConnection( ) != Pointer.NULL )
                {
                    closeStatus = DbcAPI.dbcapi.DbcCloseConnection( session.getConnection( ) );
                    if( log.isDebugEnabled( ) )
                    {
                        log.debug( LoggingUtil.sanitize( "ServerConnection to server closed with " + closeStatus
                                 + " code for user ID " + session.getConnectionSettings( ).getUsername( ) ) );
                    }
                    // Sets session to null, so the loop's checks, run's finally block and later
                    // close calls all skip.
                    destroySessionObjects( );
                    if( shutDownHookThread != null )
                    {
                        try
                        {
                            // Removing a hook while the JVM is shutting down throws
                            // IllegalStateException, which is caught below.
                            Runtime.getRuntime( ).removeShutdownHook( shutDownHookThread );
                        }
                        catch( IllegalStateException e )
                        {
                            // The JVM is already shutting down, and the hook is running.
                        }
                    }
                    // Cleared so a later loop start registers a fresh hook.
                    shutDownHookThread = null;
                }
            }
            // Events are sent after the lock is released.
            if( closeStatus == 0 )
            {
                if( sendDisconnected )
                {
                    // send the appropriate notifications to the client
                    final ConnectionEvent disconnectedEvent = new DbcConnectionEvent( eventSource,
                            StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS );
                    getConnectionListener( ).onDisconnected( disconnectedEvent );
                }
            }
            else if( sendDisconnected )
            {
                //
                // it was unsuccessful so send the proper notification
                final ConnectionEvent disconnectedEvent = new DbcConnectionEvent( eventSource,
                        StatusEnum.TYPE.ERROR,
                        DbcCodes.DBCAPI_ERROR.UNKNOWN.find( closeStatus ) );
                getConnectionListener( ).onDisconnected( disconnectedEvent );

            }
        }
        else if( sendDisconnected )
        {
            // no open connection, report not connected
            final ConnectionEvent disconnectedEvent = new DbcConnectionEvent( eventSource,
                    StatusEnum.TYPE.ERROR, DbcCodes.DBCAPI_ERROR.NOTCONNECTED );
            // No open connection: a NOTCONNECTED error is reported when sendDisconnected is set.
            getConnectionListener( ).onDisconnected( disconnectedEvent );

        }

    }

    /**
     * Private and called only from inside the locked block of closeConnectionForSession. The
     * connection is cleared first so the loop's per-message check breaks out.
     */
    private void destroySessionObjects( )
    {
        if( session == null )
        {
            return;
        }
        //
        // reset the association to the connection and the event queue
        session.setConnection( Pointer.NULL );
        // Reset before clearing the queue handle, since the reset call needs that handle.
        PortLibThreadAPI.portapi.GetResetPortableEvent( session.getEventQueue( ) );
        session.setEventQueue( Pointer.NULL );
        session.setConnected( false );

        // wipe it all - no access ....
        session = null;
        if( log.isInfoEnabled( ) )
        {
            log.info( LoggingUtil.sanitize( "Session object has been destroyed." ) );
        }

    }

    /**
     * Status 0 marks the session connected and sends onConnected; any other status sends onError
     * and may stop the loop.
     */
    protected void processDbcNotifyConnectMessage( final int iStatus, final String szKey,
            final int nKeyLength, final byte[] buffer, final int bufferLength )
    {
        if( log.isDebugEnabled( ) )
        {
            log.debug( LoggingUtil.sanitize( "DM - DBCAPI_NOTIFY_CONNECT for :" + szKey ) );
        }
        if( log.isDebugEnabled( ) )
        {
            log.debug( LoggingUtil.sanitize( "message status: " + iStatus ) );
        }
        if( log.isDebugEnabled( ) )
        {
            log.debug( LoggingUtil.sanitize( "message key: " + szKey ) );
        }
        if( log.isDebugEnabled( ) )
        {
            log.debug( LoggingUtil.sanitize( "message key length: " + nKeyLength ) );
        }
        // on success, notify of connected state
        if( iStatus == 0 )
        {
            if( log.isDebugEnabled( ) )
            {
                log.debug( LoggingUtil.sanitize( "ServerConnection to server established" ) );
            }
            // Only the first success while not connected sends onConnected, so repeated
            // notifications are ignored until a disconnect clears the flag.
            if( session != null && !session.isConnected( ) )
            {
                session.setConnected( true );
                //
                // host to which the connection is created
                final String host = DbcUtil.convertBufferToString( buffer, bufferLength );
                // The host comes from the message buffer, limited to bufferLength bytes.
                session.setConnectedHost( host );
                //
                // local IP to which the connection is created
                final byte[] connectionLocalIpBuffer = new byte[255];
                // A fixed 255-byte buffer for the local IP.
                final int connectionLocalIpBufferLength = connectionLocalIpBuffer.length;
                final int status = DbcAPI.dbcapi.DbcGetConnectionLocalIP( session.getConnection( ),
                        connectionLocalIpBuffer, connectionLocalIpBufferLength );
                // Stays null if the lookup fails; the connected event then carries a null local
                // IP.
                String connectionLocalIp = null;
                if( status == 0 )
                {
                    connectionLocalIp = DbcUtil.convertBufferToString( connectionLocalIpBuffer,
                            connectionLocalIpBufferLength );
                    session.setConnectionLocalIp( connectionLocalIp );
                }
                final ConnectionEvent connectedEvent = new DbcConnectionEvent(
                        this.getEventSource( ), StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS,
                        host, connectionLocalIp );
                getConnectionListener( ).onConnected( connectedEvent );
            }
        }
        // otherwise, the attempt was a failure
        else
        {
            if( log.isDebugEnabled( ) )
            {
                log.debug( LoggingUtil.sanitize( "ServerConnection to server failed" ) );
            }
            // The exception carries the raw status, which is also used to look up the event's
            // code.
            ConnectionException connectionException = new ConnectionException(
                    "Could not connect with the error status:" + iStatus, iStatus );
            final ConnectionEvent errorEvent = new DbcConnectionEvent( this.getEventSource( ),
                    DbcCodes.DBCAPI_ERROR.UNKNOWN.find( iStatus ), connectionException );
            getConnectionListener( ).onError( errorEvent );
            // stop the event loop unless the connection is to be retried automatically
            if( session != null )
            {
                // Example: status -5 makes shouldReconnect return false, so the loop stops; an
                // unlisted status such as -6 leaves the loop running so later notifications can
                // still arrive.
                if( MANUAL_DISCONNECT ||
                        !shouldReconnect( iStatus, szKey ) )
                {
                    if(log.isInfoEnabled( ))
                        log.info( LoggingUtil.sanitize( "Calling interruptAndWait from processDbcNotifyConnectMessage" ) );
                    interruptAndWait( );
                }
            }
        }
    }

    /***
     * This method determines if we should reconnect if the client was disconnected
     * 
     * No reconnect happens if the key equals NORECONNECT_STRING (ignoring case) or
     * the status is one of the codes listed below
     * 
     * @param iStatus
     * @param szKey
     * @return boolean
     */
    protected boolean shouldReconnect( final int iStatus, final String szKey )
    {
        // The key is checked before the status, so a matching key disables reconnect for any
        // status.
        if( log.isDebugEnabled( ) )
        {
            log.debug( LoggingUtil.sanitize( "shouldReconnect iStatus:" + iStatus
                    + ", szKey:" + szKey ) );
        }
        if( szKey != null && ( szKey.equalsIgnoreCase( NORECONNECT_STRING ) ) )
        {
            return false;
        }
        // Check if we have some status code for which reconnect can be done.
        switch( iStatus )
        {
        // Reconnect is refused for these seven statuses; every other status, including 0, allows
        // it.
        case -5:
        case -7:
        case -11:
        case -100:
        case -103:
        case -12:
        case -13:

            return false;
        }

        return true;
    }

    /**
     * Sends onDisconnecting, then either stops the loop or marks the session disconnected and
     * sends onDisconnected for auto-reconnect.
     */
    protected void processDbcNotifyDisconnectMessage( final int iStatus, final String szKey,
            final boolean manualDisconnect )
    {
        if( log.isDebugEnabled( ) )
        {
            log.debug( LoggingUtil.sanitize( "ServerConnection to server lost ....... [status=]:"
                + iStatus ) );
        }
        if( log.isDebugEnabled( ) )
        {
            log.debug( LoggingUtil.sanitize( "DM - DBCAPI_NOTIFY_DISCONNECT for :" + szKey ) );
        }
        if( log.isDebugEnabled( ) )
        {
            log.debug( LoggingUtil.sanitize( "message key: " + szKey ) );
        }

        // A check to handle a rogue disconnect
        if( session == null )
        {
            // No session is left, so onDisconnected is sent directly if a listener exists, and
            // nothing is stopped.
            if( this.getConnectionListener( ) != null )
            {
                final ConnectionEvent disconnectedEvent = new DbcConnectionEvent( this.getEventSource( ),
                        StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS );
                getConnectionListener( ).onDisconnected( disconnectedEvent );
            }

            return;
        }

        // build the disconnecting event from the status
        ConnectionEvent disconnectingEvent = null;
        // Status 0 gives a success event; any other status gives an error event with the looked-up
        // code.
        if( iStatus == 0 )
        {
            disconnectingEvent = new DbcConnectionEvent( this.getEventSource( ),
                    StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS );
        }
        else
        {
            disconnectingEvent = new DbcConnectionEvent( this.getEventSource( ),
                    StatusEnum.TYPE.ERROR, DbcCodes.DBCAPI_ERROR.UNKNOWN.find( iStatus ) );

        }
        //
        // Notify disconnecting immediately
        getConnectionListener( ).onDisconnecting( disconnectingEvent );

        // if you don't have to auto- reconnect then ....
        if( manualDisconnect || !shouldReconnect( iStatus, szKey ) )
        {
            // Nothing sends onDisconnected here; once the loop exits, run's finally block calls
            // closeConnectionForSession, which sends it.
            if( session != null )
            {
                if( log.isInfoEnabled( ) )
                {
                    log.info( LoggingUtil.sanitize( "Calling interruptAndWait from processDbcNotifyDisconnectMessage" ) );
                }
                interruptAndWait( );
            }
        }
        else
        {
            if( log.isDebugEnabled( ) )
            {
                log.debug( LoggingUtil.sanitize( "send disconnected for DBCAPI_NOTIFY_DISCONNECT for auto reconnect mode for: "
                        + szKey ) );
            }

            // if auto-reconnect just send disconnected
            if( session != null )
            {
                // Clearing the flag lets the next successful connect notification send onConnected
                // again.
                session.setConnected( false );
            }
            final ConnectionEvent disconnectedEvent = new DbcConnectionEvent( this.getEventSource( ),
                    StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS );
            getConnectionListener( ).onDisconnected( disconnectedEvent );
        }

    }

    /**
     * Only reports status: onConnecting on 0, onError otherwise; the loop is never stopped here.
     */
    protected void processDbcNotifyTryingMessage( final int iStatus, final String szKey )
    {
        if( log.isDebugEnabled( ) )
        {
            log.debug( LoggingUtil.sanitize( "DM - DBCAPI_NOTIFY_TRYING for :" + szKey ) );
        }
        if( log.isDebugEnabled( ) )
        {
            log.debug( LoggingUtil.sanitize( "message status: " + iStatus ) );
        }
        if( log.isDebugEnabled( ) )
        {
            log.debug( LoggingUtil.sanitize( "message key: " + szKey ) );
        }
        // on success, notify of connecting state
        if( iStatus == 0 )
        {
            if( log.isDebugEnabled( ) )
            {
                log.debug( LoggingUtil.sanitize( "Trying to Connect to server " ) );
            }
            final ConnectionEvent event = new DbcConnectionEvent( this.getEventSource( ),
                    StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS.find( iStatus ) );
            getConnectionListener( ).onConnecting( event );
        }
        // otherwise, the attempt was a failure
        else
        {
            if( log.isDebugEnabled( ) )
            {
                log.debug( LoggingUtil.sanitize( "ServerConnection to server failed" ) );
            }
            // The error is reported without stopping the loop, unlike a failed connect
            // notification.
            ConnectionException connectionException = new ConnectionException(
                    "Trying to connect to server with " + "error status:" + iStatus, iStatus );
            final ConnectionEvent errorEvent = new DbcConnectionEvent( this.getEventSource( ),
                    DbcCodes.DBCAPI_ERROR.UNKNOWN.find( iStatus ), connectionException );
            getConnectionListener( ).onError( errorEvent );
        }
    }

    // -----------------------------------------------------------------------------------------------
    // Getters and setters

    /**
     * @return the eventSource
     */
    public String getEventSource( )
    {
        return eventSource;
    }

    /**
     * @param eventSource
     */
    public void setEventSource( final String eventSource )
    {
        // Only events built after this call carry the new value.
        this.eventSource = eventSource;
    }

}
