package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.RequestOption;
import com.caltarex.jstandard.beans.history.HistoricalBarRequest;
import com.caltarex.jstandard.beans.quote.LOOKUPTYPE;
import com.caltarex.jstandard.beans.quote.QuoteRequest;
import com.caltarex.jstandard.beans.quote.QuoteRequestFilter;
import com.caltarex.jstandard.beans.requestoption.DbcForwardRequestOption;
import com.caltarex.jstandard.beans.tick.DefaultPriceVolumeAdjustmentRecord;
import com.caltarex.jstandard.beans.tick.IntradayHistoricalBar;
import com.caltarex.jstandard.beans.tick.PartialHistoricalTickRecordCID;
import com.caltarex.jstandard.beans.tick.PriceVolumeAdjustmentRecord;
import com.caltarex.jstandard.jna.constants.DbcAPIEnums;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Static helpers shared by the DBC managers: decoding of native buffers, dates, and the request
 * and option strings sent to the native library.
 */
final class DbcUtil
{
    private DbcUtil()
    {
    }

    /**
     * Decodes a NUL-terminated native text: the bytes up to the first NUL (or the end), trimmed.
     */
    public static String getStringFromBytesAndTrim(byte[] bytes)
    {
        return getStringFromBytesAndTrim(bytes, true);
    }

    /**
     * Decodes the bytes up to the first NUL (or the end); trims the text when trim is true.
     */
    public static String getStringFromBytesAndTrim(byte[] bytes, boolean trim)
    {
        if( bytes == null )
        {
            return null;
        }
        final String text = convertBufferToString( bytes, bytes.length );
        return trim ? text.trim( ) : text;
    }

    /**
     * Decodes the first len bytes of a native buffer, stopping at the first NUL.
     */
    public static String convertBufferToString(byte[] buffer, int len)
    {
        final int limit = Math.max( 0, Math.min( len, buffer.length ) );
        int end = 0;
        while( end < limit && buffer[end] != 0 )
        {
            end++;
        }
        return new String( buffer, 0, end, Charset.defaultCharset( ) );
    }

    /**
     * Converts a native time, in seconds since the epoch, to a date.
     */
    public static Date convertIntegerToDate(long seconds)
    {
        return new Date( seconds * 1000L );
    }

    // --- quotes ---

    /**
     * ROS command asking for a symbol's option data of a chain type:
     * {@code 101,59,ROSCOMMAND_<CHAIN_TYPE name>,13,<symbol>}, e.g.
     * {@code 101,59,ROSCOMMAND_FUTURE_OPTIONS,13,ES} for the option months of ES and
     * {@code 101,59,ROSCOMMAND_STOCK_OPTIONS,13,IBM} for the option roots of IBM. It is sent as a
     * snapshot; the reply is an info LRT whose tag 13 repeats this string exactly.
     */
    public static String convertSymbolToRosCommandRequest(String symbol, QuoteRequest.CHAIN_TYPE chainType)
    {
        return rosCommandPrefix( chainType ) + symbol;
    }

    /**
     * Key of a ROS command's reply (its tag 13): the command itself, which carries nothing beyond
     * the symbol.
     */
    public static String convertSymbolToRosCommandKey(String symbol, QuoteRequest.CHAIN_TYPE chainType)
    {
        return convertSymbolToRosCommandRequest( symbol, chainType );
    }

    /**
     * The symbol of a ROS command of the chain type; other text is returned unchanged.
     */
    public static String convertFromRosCommandToSymbol(String rosCommand, QuoteRequest.CHAIN_TYPE chainType)
    {
        return StringUtils.removeStart( rosCommand, rosCommandPrefix( chainType ) );
    }

    private static String rosCommandPrefix(QuoteRequest.CHAIN_TYPE chainType)
    {
        return "101,59,ROSCOMMAND_" + chainType.name( ) + ",13,";
    }

    /**
     * Symbol part of a snapshot request. The whole request string is the symbol followed by
     * space-separated {@code NAME=value} tokens (values without spaces), in this order:
     * <pre>
     * &lt;symbol&gt;[ CHAIN=&lt;CHAIN_TYPE name&gt;][ FILTER=&lt;value&gt;]...[ TURNAROUND=&lt;n&gt;][ BUNDLE=1][ LOOKUP=&lt;LOOKUPTYPE name&gt;]
     * </pre>
     * e.g. {@code IBM TURNAROUND=7}, {@code IBM CHAIN=STOCK_OPTIONS TURNAROUND=8 BUNDLE=1},
     * {@code ABCU TURNAROUND=1 LOOKUP=IDCO22}. The symbol part is the symbol and the chain type.
     */
    public static String convertToRequestSnapshotSymbol(String symbol, QuoteRequest quoteRequest)
    {
        if( quoteRequest.getChainType( ) == null )
        {
            return symbol;
        }
        return symbol + " CHAIN=" + quoteRequest.getChainType( ).name( );
    }

    /**
     * Filter part of a snapshot request: {@code FILTER=<String.valueOf(getValue())>} for each
     * filter that applies to the request's chain type, space-separated; empty without any.
     */
    public static String convertToRequestSnapshotFilters(QuoteRequest quoteRequest)
    {
        final List<String> filters = new ArrayList<String>( );
        if( quoteRequest.getFilters( ) != null )
        {
            for( QuoteRequestFilter<?> filter : quoteRequest.getFilters( ) )
            {
                if( filter.isApplicableTo( quoteRequest.getChainType( ) ) )
                {
                    filters.add( "FILTER=" + filter.getValue( ) );
                }
            }
        }
        return String.join( " ", filters );
    }

    /**
     * Option part of a snapshot request: {@code TURNAROUND=<n>} when the request has one,
     * {@code BUNDLE=1} for a bundle request, {@code LOOKUP=<name>} when a lookup type is given;
     * space-separated, empty without any.
     */
    public static String convertToRequestSnapshotOptions(LOOKUPTYPE lookupType, QuoteRequest quoteRequest)
    {
        final List<String> options = new ArrayList<String>( );
        if( quoteRequest.getTurnAround( ) != null )
        {
            options.add( "TURNAROUND=" + quoteRequest.getTurnAround( ) );
        }
        if( quoteRequest.isBundleRequest( ) )
        {
            options.add( "BUNDLE=1" );
        }
        if( lookupType != null )
        {
            options.add( "LOOKUP=" + lookupType.name( ) );
        }
        return String.join( " ", options );
    }

    /**
     * The native conversion for a key lookup type. OSI21 and IDCO22 have none (they are looked up
     * with a snapshot request) and give null.
     */
    public static DbcAPIEnums.ECONVTYPE mapToDbcEconvType(LOOKUPTYPE lookupType)
    {
        switch( lookupType )
        {
            case SYM_TO_CUSIP:
                return DbcAPIEnums.ECONVTYPE.ES_SYM_TO_CUSIP;
            case CUSIP:
                return DbcAPIEnums.ECONVTYPE.CUSIP_TO_ES_SYMBOL;
            case SEDOL:
                return DbcAPIEnums.ECONVTYPE.SEDOL_TO_ES_SYMBOL;
            case ISIN:
                return DbcAPIEnums.ECONVTYPE.ISIN_TO_ES_SYMBOL;
            case WKN:
                return DbcAPIEnums.ECONVTYPE.WKN_TO_ES_SYMBOL;
            case SYM_TO_MIC:
                return DbcAPIEnums.ECONVTYPE.ES_SYM_TO_MIC;
            default:
                return null;
        }
    }

    /**
     * Futures' expiration dates in bundles come as MMddyyyy; returns them as yyyyMMdd. Text of
     * another length is returned unchanged.
     */
    public static String fixIncorrectFutureDateFormat(String date)
    {
        if( date.length( ) != 8 )
        {
            return date;
        }
        return date.substring( 4 ) + date.substring( 0, 4 );
    }

    // --- bar history ---

    /**
     * Builds the options string of a history bar request (the 5th argument of
     * DbcRequestHistoricalBarData).
     * <p>
     * Options-string format (requests and the m_szOptions of bar response headers): fragments
     * separated by single spaces, each a <code>KEY=VALUE</code> pair with no spaces around '=' and
     * no spaces inside the value. A request carries <code>PERIOD=DAILY|WEEKLY|MONTHLY</code> (left
     * out for a null period), then <code>BARCOUNT=n</code> (left out for a null count), then the
     * trimmed, non-empty values of the request options in list order, e.g.
     * <code>PERIOD=DAILY BARCOUNT=20 MAXBARS=100 BACKADJT=1 CURRENCY=GBX</code>. Boolean options are
     * sent as <code>KEY=1</code> / <code>KEY=0</code>. A reader splits on whitespace and takes the
     * text after the first '=' of the token starting with the wanted key, e.g.
     * <code>BACKADJT=2</code> in a response header.
     */
    public static String convertToBarHistType( List<RequestOption<?>> options, Integer barCount,
            HistoricalBarRequest.PERIOD period )
    {
        final String rest = convertToTickHistType( options, barCount );
        if( period == null )
        {
            return rest;
        }
        return rest.isEmpty( ) ? "PERIOD=" + period.name( ) : "PERIOD=" + period.name( ) + " " + rest;
    }

    /**
     * Converts a history bar request date to the int yyyyMMdd (e.g. 20240131) of its day in the
     * JVM's default time zone; null gives 0, which leaves that end of the range open.
     */
    public static int convertDateToFormattedIntForHistoryManagerRequest( Date date )
    {
        if( date == null )
        {
            return 0;
        }
        final Calendar calendar = Calendar.getInstance( );
        calendar.setTime( date );
        return calendar.get( Calendar.YEAR ) * 10000 + ( calendar.get( Calendar.MONTH ) + 1 ) * 100
                + calendar.get( Calendar.DAY_OF_MONTH );
    }

    /**
     * Reads the back-adjustment factor <code>BACKADJT=n</code> from an options string (format: see
     * {@link #convertToBarHistType}); null when the string is null, has no such pair, or n is not
     * a whole number.
     */
    public static Long parseBackAdjustFromOptionsString( String options )
    {
        final String[] parts = splitOptionValue( options, "BACKADJT", 1 );
        try
        {
            return parts == null ? null : Long.valueOf( parts[0] );
        }
        catch( NumberFormatException e )
        {
            return null;
        }
    }

    // --- tick history ---

    /**
     * Builds the options string of a tick request (the options argument of DbcRequestTicDataMx2).
     * <p>
     * Options-string format (tick and intraday requests, and the m_szOptions of tick and intraday
     * segment headers): fragments separated by single spaces, each a <code>KEY=VALUE</code> pair
     * with no spaces around '=' and no spaces inside the value. A request carries
     * <code>BARCOUNT=n</code>, the maximum number of records (left out for a null count), then the
     * trimmed, non-empty values of the request options in list order, e.g.
     * <code>BARCOUNT=500 TRADESONLY=1 PRICE=&gt;=10.5&amp;&amp;&lt;20.0 FORWARD=1</code>. Boolean
     * options are sent as <code>KEY=1</code> / <code>KEY=0</code>. The begin and end dates go as
     * separate arguments (see {@link #convertDateToInteger}).
     * <p>
     * An intraday segment header may carry, in the same format:
     * <ul>
     * <li><code>LASTTIC=time,offset,seq</code>: the bars flagged 0x100 end with a partial last
     * tick at <code>time</code> (seconds since the epoch), <code>offset</code> seconds into the
     * bar, with sequence number <code>seq</code>;</li>
     * <li><code>BASEPRICE=p</code>: the base price of the bars;</li>
     * <li><code>PRICEADJ=priceRatio,priceOffset,sizeRatio</code>: the adjustment applied to the
     * prices and sizes of the bars.</li>
     * </ul>
     */
    public static String convertToTickHistType( List<RequestOption<?>> options, Integer barCount )
    {
        final List<String> fragments = new ArrayList<String>( );
        if( barCount != null )
        {
            fragments.add( "BARCOUNT=" + barCount );
        }
        for( RequestOption<?> option : options )
        {
            final Object value = option.getValue( );
            if( value != null && value.toString( ).trim( ).length( ) > 0 )
            {
                fragments.add( value.toString( ).trim( ) );
            }
        }
        return String.join( " ", fragments );
    }

    /**
     * Builds the options string of an intraday bar request (the options argument of
     * DbcRequestBarDataMx2), in the format of {@link #convertToTickHistType}; the bar length goes
     * as a separate argument.
     */
    public static String convertToIntradayHistType( List<RequestOption<?>> options, Integer barCount )
    {
        return convertToTickHistType( options, barCount );
    }

    /**
     * Converts a tick request date to seconds since the epoch; null gives 0, which leaves that end
     * of the range open.
     */
    public static int convertDateToInteger( Date date )
    {
        if( date == null )
        {
            return 0;
        }
        return (int) Math.floorDiv( date.getTime( ), 1000L );
    }

    /**
     * @return the flag of the last DbcForwardRequestOption in the list, false when there is none.
     * A forward request is continued after the latest record of a segment, a backward one before
     * the earliest.
     */
    public static boolean isForwardRequest( List<RequestOption<?>> options )
    {
        boolean forward = false;
        for( RequestOption<?> option : options )
        {
            if( option instanceof DbcForwardRequestOption )
            {
                forward = Boolean.TRUE.equals( ( (DbcForwardRequestOption) option ).getBooleanOption( ) );
            }
        }
        return forward;
    }

    /**
     * Reads the partial last tick <code>LASTTIC=time,offset,seq</code> from an options string
     * (format: see {@link #convertToTickHistType}) into a record with time, time offset and
     * sequence number; null when there is no such pair or it is malformed.
     */
    public static PartialHistoricalTickRecordCID<IntradayHistoricalBar> parsePartialLastTickString( String options )
    {
        final String[] parts = splitOptionValue( options, "LASTTIC", 3 );
        if( parts == null )
        {
            return null;
        }
        try
        {
            final PartialHistoricalTickRecordCID<IntradayHistoricalBar> lastTick =
                    new PartialHistoricalTickRecordCID<IntradayHistoricalBar>( );
            lastTick.setTime( convertIntegerToDate( Long.parseLong( parts[0] ) ) );
            lastTick.setTimeOffset( Integer.parseInt( parts[1] ) );
            lastTick.setSequenceNumber( Long.parseLong( parts[2] ) );
            return lastTick;
        }
        catch( NumberFormatException e )
        {
            return null;
        }
    }

    /**
     * Reads the base price <code>BASEPRICE=p</code> from an options string (format: see
     * {@link #convertToTickHistType}); null when there is no such pair or p is not a number.
     */
    public static Double parseBasePriceFromOptionsString( String options )
    {
        final String[] parts = splitOptionValue( options, "BASEPRICE", 1 );
        try
        {
            return parts == null ? null : Double.valueOf( parts[0] );
        }
        catch( NumberFormatException e )
        {
            return null;
        }
    }

    /**
     * Reads the adjustment <code>PRICEADJ=priceRatio,priceOffset,sizeRatio</code> from an options
     * string (format: see {@link #convertToTickHistType}); null when there is no such pair or it is
     * malformed.
     */
    public static PriceVolumeAdjustmentRecord parsePriceAdjustFromOptionsString( String options )
    {
        final String[] parts = splitOptionValue( options, "PRICEADJ", 3 );
        try
        {
            return parts == null ? null : new DefaultPriceVolumeAdjustmentRecord( Double.valueOf( parts[0] ),
                    Double.valueOf( parts[1] ), Double.valueOf( parts[2] ) );
        }
        catch( NumberFormatException e )
        {
            return null;
        }
    }

    /*
     * The comma-separated parts of the value of the first KEY=VALUE token with the given key, or
     * null when the string is null, has no such token, or the value has another number of parts.
     */
    private static String[] splitOptionValue( String options, String key, int count )
    {
        if( options == null )
        {
            return null;
        }
        for( String token : options.trim( ).split( "\\s+" ) )
        {
            if( token.startsWith( key + "=" ) )
            {
                final String[] parts = token.substring( key.length( ) + 1 ).split( ",", -1 );
                return parts.length == count ? parts : null;
            }
        }
        return null;
    }

    /**
     * Reads a stop-bit encoded length at the buffer's position, within its limit, and leaves the
     * position after it. The length is sent in groups of 7 bits, most significant group first, one
     * group per byte; the last byte has its high bit (0x80) set, the others not. For example 5 is
     * <code>0x85</code> and 300 is <code>0x02 0xAC</code>.
     *
     * @return the length, or -1 when the limit comes before the last byte or the length exceeds
     * Integer.MAX_VALUE.
     */
    public static int readStopBitEncodedLength( ByteBuffer buffer )
    {
        long length = 0;
        while( buffer.hasRemaining( ) && length <= Integer.MAX_VALUE )
        {
            final byte b = buffer.get( );
            length = ( length << 7 ) | ( b & 0x7F );
            if( ( b & 0x80 ) != 0 )
            {
                return length <= Integer.MAX_VALUE ? (int) length : -1;
            }
        }
        return -1;
    }
}
