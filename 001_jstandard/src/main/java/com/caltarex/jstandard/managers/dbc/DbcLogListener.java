/*
 * Receives log lines from native code and writes them to the "CPLUSPLUSLOG" commons-logging log at
 * a level fixed when the listener is built. It also gives the native side a numeric mask chosen
 * from that same level.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.jna.LogAPI;
import com.caltarex.jstandard.utils.LoggingUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class DbcLogListener implements LogAPI.DBCLOGLISTENER {
	private static final Log					log	= LogFactory.getLog("CPLUSPLUSLOG");
	/**
	 * Defaults to ERROR and stays so unless debug or info is enabled when the constructor runs; it
	 * is not re-read afterward.
	 */
	private LEVEL								logLevel	= LEVEL.ERROR;

	private static enum LEVEL { DEBUG, ERROR, INFO }

	protected DbcLogListener() {
		if (log.isDebugEnabled()) {
			logLevel = LEVEL.DEBUG;
		} else if (log.isInfoEnabled()) {
			logLevel = LEVEL.INFO;
		}		
	}
	@Override
	public void callback(String string) {
		if (logLevel.equals(LEVEL.DEBUG)) {
			log.debug(LoggingUtil.sanitize(string));
		} else if (logLevel.equals(LEVEL.INFO)) {
			log.info(LoggingUtil.sanitize(string));
		} else {
			log.error(LoggingUtil.sanitize(string));
		}		
	}

	// Maps the Java log level to the native DBC log mask
	protected int getLogLevel() {
		int dbcLogLevel = 4;

		if (logLevel.equals(LEVEL.DEBUG)) {
			dbcLogLevel = 1048575;
		} else if (logLevel.equals(LEVEL.INFO)) {
			dbcLogLevel = 131078;
		} else {
			dbcLogLevel = 4;
		}
		return dbcLogLevel;
	}

}
