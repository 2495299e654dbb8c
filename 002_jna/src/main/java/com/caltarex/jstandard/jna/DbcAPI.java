/*
 * Declares the native functions of the dbcapi library for JNA, which binds each method to the
 * exported C function of the same name. The calls cover setup, connections, per-feed subscribe and
 * unsubscribe pairs, history, news and content requests, option analytics that take no connection,
 * and triggers. DbcOpenConnection hands a pointer back through a PointerByReference, and most
 * other methods take a Pointer first argument named for a connection. Each method returns the
 * native int result unchanged.
 */
package com.caltarex.jstandard.jna;

import com.caltarex.jstandard.jna.structures.ConnectionStatusStructure;
import com.caltarex.jstandard.jna.structures.DbcApiVersionStructure;
import com.caltarex.jstandard.jna.structures.DbcApplicationVersionStructure;
import com.caltarex.jstandard.jna.structures.DbcOptAnalyticsDataStructure;
import com.caltarex.jstandard.jna.structures.DbcOptBinomialDataStructure;
import com.caltarex.jstandard.jna.structures.DbcVolatilityDataStructure;
import com.caltarex.jstandard.jna.structures.NewsRequestStructure;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.DoubleByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * JNA interface to the <b>dbcapi</b> native library.
 */
public interface DbcAPI extends Library {

    /**
     * Runs once, when the interface is first initialized, and picks the library name by platform.
     * If the library is missing, loadLibrary throws UnsatisfiedLinkError from the initializer, and
     * any later use of DbcAPI then fails with NoClassDefFoundError.
     */
    DbcAPI dbcapi = (DbcAPI) Native.loadLibrary(
            Platform.isWindows() ? "dbcapi_64VC17" : "dbcapi64",
            DbcAPI.class
    );

    /**
     * JNA passes each Structure as a pointer. It writes the fields to native memory before the
     * call and reads them back afterwards, so any values native code sets show up in pApp and
     * pApi.
     */
    int DbcInitializeEx(short dbcProtocolVersion, DbcApplicationVersionStructure pApp, DbcApiVersionStructure pApi);
    /**
     * Java short is signed, so a port above 32767 must be cast to keep its 16-bit pattern: 50000
     * is passed as (short) 50000, which is -15536.
     */
    int DbcInitializeProxySettings(String hostname, short portNbr, int proxyType, String userName, String pw);
    /**
     * After the call, ppDbcConn.getValue() yields the pointer that native code wrote. ctxCb and
     * ctxMsg pass through as raw pointers, and a null Pointer reaches native code as NULL.
     */
    int DbcOpenConnection(String addr, String userName, String pw, int serverType, PointerByReference ppDbcConn, Pointer ctxCb,
                          Pointer ctxMsg, int useHisAggregate, int sktCnctTo);
    int SpecifySocketType(int serverType, int socktype);
    int DbcSetConnectionTimeout(int timeout);
    int DbcCloseConnection(Pointer dbcConn);
    int DbcCleanup();
    int DbcGetStatus(Pointer pDbcConn, ConnectionStatusStructure pStatus);
    /**
     * JNA copies szIP to native memory and back again after the call, so native output lands in
     * the array; bufSize must not exceed szIP.length.
     */
    int DbcGetConnectionLocalIP(Pointer pDbcConn, byte[] szIP, int bufSize);
    /**
     * Native code can write into each IntByReference, and the values are read with getValue()
     * after the call; both byte arrays are copied back in the same way.
     */
    int DbcGetMessageEx(Pointer pDbcConn, IntByReference msgType, IntByReference pMsg,
                        byte[] buffer, IntByReference bufSize, byte[] histBuf, IntByReference histRecBufSize);
    /**
     * Takes the same arguments as DbcGetMessageEx plus timeout; JNA passes a Java boolean as a
     * 32-bit native int, 1 for true and 0 for false.
     */
    int DbcGetMessageMx(Pointer pDbcConn, IntByReference msgType, IntByReference pMsg,
                        byte[] buffer, IntByReference bufSize, byte[] histBuf, IntByReference histRecBufSize, boolean timeout);
    int DbcIsInternationalSymbol(String symbol);
    int DbcAddDMSymbol(Pointer pDbcConn, String symbol, int reqt);
    int DbcDeleteDMSymbol(Pointer pDbcConn, String symbol);
    int DbcRequestKey(Pointer pDbcConn, String symbol, int fields, String lic);
    int DbcAddNL2Symbol(Pointer pDbcConn, String symbol);
    int DbcDeleteNL2Symbol(Pointer pDbcConn, String symbol);
    int DbcAddNYOBSymbol(Pointer pDbcConn, String symbol);
    int DbcDeleteNYOBSymbol(Pointer pDbcConn, String symbol);
    int DbcAddLSEDepthSymbol(Pointer pDbcConn, String symbol);
    int DbcDeleteLSEDepthSymbol(Pointer pDbcConn, String symbol);
    int DbcAddEUN2Symbol(Pointer pDbcConn, String symbol);
    int DbcDeleteEUN2Symbol(Pointer pDbcConn, String symbol);
    int DbcAddCBTDepthSymbol(Pointer pDbcConn, String symbol);
    int DbcDeleteCBTDepthSymbol(Pointer pDbcConn, String symbol);
    int DbcAddCMEDepthSymbol(Pointer pDbcConn, String symbol);
    int DbcDeleteCMEDepthSymbol(Pointer pDbcConn, String symbol);
    int DbcAddECNSymbol(Pointer pDbcConn, String symbol, int reqt);
    int DbcDeleteECNSymbol(Pointer pDbcConn, String symbol, int reqt);
    int DbcAddTSX2Symbol(Pointer pDbcConn, String symbol, int numLevels);
    int DbcDeleteTSX2Symbol(Pointer pDbcConn, String symbol, int reqt);
    int DbcAddAggregateDepthSymbol(Pointer pDbcConn, String symbol, int reqt);
    int DbcDeleteAggregateDepthSymbol(Pointer pDbcConn, String symbol, int sesId);
    int DbcAddOTCSymbol(Pointer pDbcConn, String symbol);
    int DbcDeleteOTCSymbol(Pointer pDbcConn, String symbol);
    int DbcAddOrderBookSymbol(Pointer pDbcConn, String symbol, int obFlags);
    int DbcDeleteOrderBookSymbol(Pointer pDbcConn, String symbol, int obFlags);

    int DbcAddPrimeSymbolWithDepth(Pointer pDbcConn, String symbol, boolean reqt);
    int DbcDeletePrimeSymbol(Pointer pDbcConn, String symbol);
    /**
     * In JNA a Java long is always a 64-bit native integer, and each boolean here again travels as
     * a 32-bit int.
     */
    int SubscribeDepthSymbol(Pointer pDbcConn, String symbol, long nSymbolNumber, int reqt, int numLevels, int depthFlags, boolean isNetOrderRequest);
    int UnsubscribeDepthSymbol(Pointer pDbcConn, String symbol, long nSymbolNumber);

    int SubscribeNetOrderSymbols(Pointer pDbcConn, String exchange, int reqt, boolean unSubscribe);
    int UnsubscribeNetOrderSymbols(Pointer pDbcConn, String symbol, int nTrdrId);
    int GetDepthInfo(Pointer pDbcConn, String szReqExchange);
    int DbcRequestHistoricalBarData(Pointer pDbcConn, String symbol, int numberOfIntervals, int nHisType, String date, long afterIntervalDate);
    int DbcRequestTicDataMx2(Pointer pDbcConn, String symbol, int nTicks, int numberOfTicks, String szRequestDate, long timeRequest, long afterIntervalDate);
    int DbcRequestBarDataMx2(Pointer pDbcConn, String symbol, int nInterval, int nUnitMinutes, int nBars, String szRequestDate, long timeRequest, long afterIntervalDate);

    int DbcDictionaryRequest(Pointer pDbcConn, int nDictionaryRequest, long afterIntervalDate);
    int DbcRequestAnalytics(Pointer pDbcConn, int nAnalyticsType, String szTargets, long afterIntervalDate);
    int DbcRequestContent(Pointer pDbcConn, int nContentType, String szExchanges, long afterIntervalDate);
    /**
     * The computed figure is written into res and read with res.getValue(); options is passed by
     * pointer, and no connection is needed.
     */
    int DbcAnalyzeOptBlackScholes(int flags, DbcOptAnalyticsDataStructure options, DoubleByReference res);
    int DbcAnalyzeOptBinomial(int flags, DbcOptBinomialDataStructure options, DoubleByReference res);

    int DbcAnalyzeOptVolatility(DbcVolatilityDataStructure options, DoubleByReference res);

    int DbcAnalyzeOptVolatilityInt(DbcOptAnalyticsDataStructure options, DoubleByReference res);

    int DbcRequestNews(Pointer pDbcConn, NewsRequestStructure tp, long afterIntervalDate);

    int DbcSubscribeNews(Pointer pDbcConn, NewsRequestStructure tp, long afterIntervalDate);

    int DbcUnsubscribeNews(Pointer pDbcConn, long uiRequestId);

    int DbcGetStory(Pointer pDbcConn, NewsRequestStructure tp, long afterIntervalDate);

    int DbcGetServerIPFromCMEx(String szCmPortAndAddr, int nTimeOut, String szUsername, String szPw, int nConnDistrDate, byte[] szIP, int bufSize);

    int AcquireUsername(String szCmAddrPort, String szUsername, String szPw, byte[] szNewUsername, int nNewUsernameLen, byte[] szNewPw,
                        int nNewPwLen);

    int DbcAddTrigger(Pointer pDbcConn, String pTriggerName);

    int DbcRemoveTrigger(Pointer pDbcConn, String pTriggerName);

    int DbcListAllTriggers(Pointer pDbcConn, String pSymbolName, byte[] abyBuf, LongByReference pnBytesWritten);

    /**
     * A plain Java class, not a JNA Structure, so JNA never fills it; its size constant counts two
     * 2-byte shorts, 2 + 2 = 4 bytes.
     */
    final class TEXTGROUPHEADER {
        public short TextGroupLength;
        public short TextCount;
        public final static short size = 4 /*sizeof(TextGroupLength) + sizeof(TextCount)*/;
    }

}
