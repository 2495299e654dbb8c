/*
 * Registers and removes named triggers on a native connection through `DbcAPI`, and reports each
 * outcome to the caller's listener. Every outcome is delivered as a `DbcTriggeredQuoteEvent`.
 * `addTrigger` and `removeTrigger` check that the session is connected, then recheck the
 * connection and make the native call inside `synchronized (this)`. The native int result is
 * mapped to a status by `DBCAPI_ERROR.UNKNOWN.find`, and a code other than 0 counts as an error.
 * On success, shared maps record trigger id to name to listener, name to id, and name to remover,
 * which other code can use to route later events. `listAllTriggers` uses a two-call native
 * pattern: it asks for the buffer length, then fills the buffer.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.event.TriggeredQuoteEvent;
import com.caltarex.jstandard.event.TriggeredQuoteEventListener;
import com.caltarex.jstandard.jna.DbcAPI;
import com.caltarex.jstandard.managers.TriggeredQuoteEventManager;
import com.caltarex.jstandard.utils.LoggingUtil;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.LongByReference;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONException;
import org.json.JSONObject;

class DbcTriggeredQuoteEventManager extends DbcQuoteManager implements TriggeredQuoteEventManager, Runnable {

  private static final Log log = LogFactory.getLog(DbcTriggeredQuoteEventManager.class);

  private static String EVENT_SOURCE = DbcTriggeredQuoteEventManager.class.getSimpleName();
  private static String THREAD_NAME = DbcTriggeredQuoteEventManager.class.getSimpleName() + "Thread";
  /**
   * Passed to the superclass constructor together with the event source name.
   */
  private static int SERVER_TO_CONNECT = 1024;

  public static final String TRIGGER_NAME = "triggerName";
  public static final String TRIGGER_ID = "triggerID";

  protected DbcTriggeredQuoteEventManager() {
    super(EVENT_SOURCE, SERVER_TO_CONNECT);
  }

  @Override
  protected void initMainThread() {
    // The thread runs this object's own `run` method. It is created and started each time the
    // superclass calls this hook.
    thread = new Thread(this, THREAD_NAME);
    thread.start();
  }

  @Override
  protected void clearListenersMap() {
    super.clearListenersMap();
  }

  @Override
  public void addTrigger(String jsonMessage, final TriggeredQuoteEventListener triggeredQuoteEventListener) {
    // With no listener there is nowhere to send an error event, so the call is only logged.
    if (triggeredQuoteEventListener == null) {
      log.error(String.format("addTrigger() called with jsonMessage %s has a null triggeredQuoteEventListener " +
          "passed in. Returning without processing", jsonMessage));
      return;
    }
    if (session != null && session.isConnected()) {
      try {
        // A null message leaves the object null, so both fields take their "missing" values below.
        // `getLong` and `getString` throw `JSONException` when a key is absent or has the wrong
        // type, and that exception is handled by the catch at the end.
        JSONObject jsonMessageObject = jsonMessage != null ? new JSONObject(jsonMessage) : null;
        // -9223372036854775807L marks a missing id. A message whose `triggerID` really equals this
        // value is therefore treated as missing too.
        long triggerId = jsonMessageObject != null? jsonMessageObject.getLong(TRIGGER_ID) : -9223372036854775807L;
        String triggerName = jsonMessageObject != null? jsonMessageObject.getString(TRIGGER_NAME) : null;
        //Both triggerID and triggerName must be specified
        if ((triggerId != -9223372036854775807L) && !StringUtils.isEmpty(triggerName)) {
          int addedTrigger = -999;
          synchronized (this) {
            // The outer connection check ran without the lock, so the session may have dropped
            // since. Checking again under the lock keeps a null or `Pointer.NULL` connection away
            // from the native call.
            if (session == null || session.getConnection() == null || session.getConnection() == Pointer.NULL) {
              TriggeredQuoteEvent event = new DbcTriggeredQuoteEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR,
                  DbcCodes.DBCAPI_ERROR.NOTCONNECTED, triggerName);
              triggeredQuoteEventListener.onTriggerAdded(event); triggeredQuoteEventListener.onError(event);
              return;
            }
            // The raw JSON text is sent as received, not rebuilt from the parsed object.
            addedTrigger = DbcAPI.dbcapi.DbcAddTrigger(session.getConnection(), jsonMessage.toString());
          }

          StatusEnum<?> returnStatus = DbcCodes.DBCAPI_ERROR.UNKNOWN.find(addedTrigger);
          // On failure the same event goes to `onTriggerAdded` and then `onError`, and none of the
          // maps are touched.
          if (returnStatus.code() != 0) {
            TriggeredQuoteEvent event = new DbcTriggeredQuoteEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR,
                triggerId, returnStatus,triggerName);
            triggeredQuoteEventListener.onTriggerAdded(event); triggeredQuoteEventListener.onError(event);
            return; //Error
          }

          TriggeredQuoteEvent event = new DbcTriggeredQuoteEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS,
              triggerId, returnStatus, triggerName);
          // The listener learns of success before it is stored in the maps below.
          triggeredQuoteEventListener.onTriggerAdded(event);

          //Add to the triggeredQuoteEventListener listeners map
          Map<String, TriggeredQuoteEventListener> mapOfTriggerNameToTriggeredQuoteEventListener =
            triggerIdToMapOfTriggerNameToTriggeredQuoteEventListener.get(triggerId);
          //Add event listeners to the map list triggerID with triggerName.
          if (mapOfTriggerNameToTriggeredQuoteEventListener != null) {
            // Needs to make sure a triggerID/triggerName/TriggeredQuoteEventListener
            // is not added multiple times which may cause multiple same event firing for the same
            // trigger.

            TriggeredQuoteEventListener listener = mapOfTriggerNameToTriggeredQuoteEventListener.get(triggerName);
            // Only the first listener for a given id and name pair is kept. A later listener for
            // the same pair, even a different one, is only logged, so one trigger does not fire
            // twice.
            if (listener == null) {
              mapOfTriggerNameToTriggeredQuoteEventListener.put(triggerName, triggeredQuoteEventListener);
            } else {
              if (log.isDebugEnabled())
                log.debug(LoggingUtil.sanitize("TriggeredQuoteEventListener already exist in listenersMap:" + triggerIdToMapOfTriggerNameToTriggeredQuoteEventListener));
            }
          } else {
            //A new triggerID
            mapOfTriggerNameToTriggeredQuoteEventListener = new ConcurrentHashMap<>();
            mapOfTriggerNameToTriggeredQuoteEventListener.put(triggerName, triggeredQuoteEventListener);
            // Another thread may have stored a map for the same new triggerId meanwhile; the
            // listener then joins that map, under the same rule as above.
            Map<String, TriggeredQuoteEventListener> storedMap =
              triggerIdToMapOfTriggerNameToTriggeredQuoteEventListener.putIfAbsent(triggerId, mapOfTriggerNameToTriggeredQuoteEventListener);
            // `putIfAbsent` returns the map another thread stored first for this id. The listener
            // then joins that map, but only if no listener already holds this name there.
            if (storedMap != null) {
              storedMap.putIfAbsent(triggerName, triggeredQuoteEventListener);
            }
          }
          if (log.isDebugEnabled())
            log.debug(LoggingUtil.sanitize("after calling addTrigger to TriggeredQuoteEventListener(" +
                triggeredQuoteEventListener.getClass().getSimpleName() + "), listenersMap:" +
                triggerIdToMapOfTriggerNameToTriggeredQuoteEventListener));
          if (triggerNameToTriggerIdMap.containsKey(triggerName)) {
            //The triggerName is being reused; its mapping is overwritten below
            if (log.isDebugEnabled())
              log.debug(LoggingUtil.sanitize("triggerName already exist in triggerNameToTriggerIdMap:" + triggerNameToTriggerIdMap));
          }
          // The latest id wins for a name. For example, adding "A" with id 5 and then "A" with id
          // 7 leaves "A"→7, while id 5's map still holds "A".
          triggerNameToTriggerIdMap.put(triggerName, triggerId);
          return;
        } else {
          TriggeredQuoteEvent event = new DbcTriggeredQuoteEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR,
              DbcCodes.DBCAPI_ERROR.TRIGGER_FIELDS_NOT_SPECIFIED, triggerName);
          triggeredQuoteEventListener.onTriggerAdded(event); triggeredQuoteEventListener.onError(event);
          return; //Error
        }
      } catch (JSONException e) {
        // Covers bad JSON and missing or mistyped fields. No name could be read, so the event
        // carries null.
        TriggeredQuoteEvent event = new DbcTriggeredQuoteEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR,
            DbcCodes.DBCAPI_ERROR.TRIGGER_FIELDS_NOT_SPECIFIED, null);
        triggeredQuoteEventListener.onTriggerAdded(event); triggeredQuoteEventListener.onError(event);
        return; //Error
      }
    } else {
      // The session was absent or disconnected on entry, so nothing was parsed or sent.
      TriggeredQuoteEvent event = new DbcTriggeredQuoteEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR,
          DbcCodes.DBCAPI_ERROR.NOTCONNECTED, null);
      triggeredQuoteEventListener.onTriggerAdded(event); triggeredQuoteEventListener.onError(event);
    }
  }//end-addTrigger

  @Override
  public void removeTrigger(String triggerName, final TriggeredQuoteEventListener triggeredQuoteEventListener) {
    if (triggeredQuoteEventListener == null) {
      log.error(String.format("removeTrigger() called with triggerName %s has a null triggeredQuoteEventListener " +
          "passed in. Returning without processing", triggerName));
      return;
    }
    if (session != null && session.isConnected()) {
      // The listener is already known to be non-null here, so only a null `triggerName` reaches
      // the else branch.
      if (triggerName != null && triggeredQuoteEventListener != null) {
        //Look up the original listener before the trigger is removed
        final TriggeredQuoteEventListener originalTriggeredQuoteEventListener =
            getOriginalTriggeredQuoteEventListener(triggerName, triggeredQuoteEventListener);
        int removedTrigger = -999;
        synchronized (this) {
          // Same recheck under the lock as in `addTrigger`. Both the caller and any original
          // listener hear of the failure.
          if (session == null || session.getConnection() == null || session.getConnection() == Pointer.NULL) {
            TriggeredQuoteEvent event = new DbcTriggeredQuoteEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR,
                DbcCodes.DBCAPI_ERROR.NOTCONNECTED, triggerName);
            triggeredQuoteEventListener.onTriggerRemoved(event);
            triggeredQuoteEventListener.onError(event);
            if (originalTriggeredQuoteEventListener != null) {
              originalTriggeredQuoteEventListener.onTriggerRemoved(event);
              originalTriggeredQuoteEventListener.onError(event);
            }
            return;
          }
          removedTrigger = DbcAPI.dbcapi.DbcRemoveTrigger(session.getConnection(), triggerName);
        }

        StatusEnum<?> returnStatus = DbcCodes.DBCAPI_ERROR.UNKNOWN.find(removedTrigger);
        // A native failure notifies both listeners with `onTriggerRemoved` and `onError`, and
        // leaves the remover map unchanged.
        if (returnStatus.code() != 0) {
          TriggeredQuoteEvent event = new DbcTriggeredQuoteEvent(EVENT_SOURCE,
              StatusEnum.TYPE.ERROR, returnStatus, triggerName);
          //Both the calling listener and the original listener get notified
          triggeredQuoteEventListener.onTriggerRemoved(event);
          triggeredQuoteEventListener.onError(event);
          if (originalTriggeredQuoteEventListener != null) {
            originalTriggeredQuoteEventListener.onTriggerRemoved(event);
            originalTriggeredQuoteEventListener.onError(event);
          }
          return; //DBC errored out. Return
        }

        TriggeredQuoteEvent event = new DbcTriggeredQuoteEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS,
            returnStatus, triggerName);
        // A successful removal sends `onTriggerRemoved` only, never `onError`. The maps filled by
        // `addTrigger` are not modified by this method.
        triggeredQuoteEventListener.onTriggerRemoved(event);
        if (originalTriggeredQuoteEventListener != null) {
          originalTriggeredQuoteEventListener.onTriggerRemoved(event);
        }

        //Add the TriggeredQuoteEventListener removal map list
        TriggeredQuoteEventListener removeTriggeredQuoteEventListener =
          triggerNameToRemovedTriggeredQuoteEventListenerMap.get(triggerName);
        // The comparison uses `==`. A different listener, or no entry at all, puts the caller as
        // the remover for this name and replaces any earlier one.
        if (removeTriggeredQuoteEventListener != null &&
            (removeTriggeredQuoteEventListener == triggeredQuoteEventListener)) {
          //The same listener is already registered for this triggerName
          if (log.isDebugEnabled())
            log.debug(LoggingUtil.sanitize("triggerName already exist in " +
                "triggerNameToRemovedTriggeredQuoteEventListenerMap:" + triggerNameToRemovedTriggeredQuoteEventListenerMap));
        } else {
          triggerNameToRemovedTriggeredQuoteEventListenerMap.put(triggerName, triggeredQuoteEventListener);
        }

        if (log.isDebugEnabled())
          log.debug(LoggingUtil.sanitize("after calling removeTrigger to TriggeredQuoteEventListener(" +
              triggeredQuoteEventListener.getClass().getSimpleName() + "), " +
              "listenersMap:" + triggerNameToRemovedTriggeredQuoteEventListenerMap));
      } else {
        TriggeredQuoteEvent event = new DbcTriggeredQuoteEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR,
            DbcCodes.DBCAPI_ERROR.TRIGGER_FIELDS_NOT_SPECIFIED, triggerName);
        triggeredQuoteEventListener.onTriggerRemoved(event); triggeredQuoteEventListener.onError(event);
      }
    } else {
      TriggeredQuoteEvent event = new DbcTriggeredQuoteEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR,
          DbcCodes.DBCAPI_ERROR.NOTCONNECTED, triggerName);
      triggeredQuoteEventListener.onTriggerRemoved(event); triggeredQuoteEventListener.onError(event);
    }
  }//end-removeTrigger

  @Override
  public String listAllTriggers(final String requestJson) {
    if (session != null && session.isConnected()) {
      byte[] szList = null;
      // The first call passes a null buffer and a length of 0, and the native side writes the
      // needed length into `nMaxLen`.
      LongByReference nMaxLen = new LongByReference(0L);
      int listAllTrigger = 0;
      synchronized (this) {
        // A lost connection gives the same null result as no session at all.
        if (session == null || session.getConnection() == null || session.getConnection() == Pointer.NULL) return null;

        //First call obtains the required buffer length, second call fills the buffer
        listAllTrigger = DbcAPI.dbcapi.DbcListAllTriggers(session.getConnection(), requestJson, szList, nMaxLen);
        // The length is narrowed to int. For example, a reported length of 128 gives a 128-byte
        // buffer for the second call, which uses the same request.
        szList = new byte[(int)nMaxLen.getValue()];
        listAllTrigger = DbcAPI.dbcapi.DbcListAllTriggers(session.getConnection(), requestJson, szList, nMaxLen);
      }

      // Text is returned only when the second call's result is positive. Otherwise execution falls
      // through to null.
      if (szList != null && listAllTrigger > 0) {
        // The buffer is turned into a String and trimmed, so unused trailing bytes do not reach
        // the caller.
        return DbcUtil.getStringFromBytesAndTrim(szList);
      }
    }
    // Null covers three cases: not connected, a connection lost under the lock, and a native
    // result of zero or less.
    return null;
  }//end-listAllTriggers

}
