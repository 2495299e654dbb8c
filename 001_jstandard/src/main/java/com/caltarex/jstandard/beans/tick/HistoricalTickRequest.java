package com.caltarex.jstandard.beans.tick;

import com.caltarex.jstandard.beans.RequestOption;

import java.util.Date;
import java.util.List;

/**
 * A tick history request: the period (ticks or intraday bars), the time range, the maximum number
 * of records, the options, and the turnaround its answers come back with. A request that spans
 * several segments is continued with the server turnaround of the last segment.
 */
public interface HistoricalTickRequest {

    /**
     * TICK requests trade and quote records, INTRADAY requests bars built from them.
     */
    enum PERIOD {
        TICK, INTRADAY
    }

    Long getTurnAround();

    void setTurnAround(Long turnAround);

    Long getServerTurnAround();

    void setServerTurnAround(Long serverTurnAround);

    PERIOD getPeriod();

    void setPeriod(PERIOD period);

    Date getBeginDate();

    void setBeginDate(Date beginDate);

    Date getEndDate();

    void setEndDate(Date endDate);

    /**
     * @return the maximum number of records, or null for no limit.
     */
    Integer getBarCount();

    void setBarCount(Integer count);

    /**
     * @return the bar length in minutes of an INTRADAY request.
     */
    Integer getIntradayBarLength();

    void setIntradayBarLength(Integer minutes);

    List<RequestOption<?>> getOptions();

    void setOptions(List<RequestOption<?>> options);

    HistoricalTickRequest addOption(RequestOption<?> option);
}
