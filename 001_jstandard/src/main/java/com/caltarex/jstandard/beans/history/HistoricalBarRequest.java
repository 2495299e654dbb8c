package com.caltarex.jstandard.beans.history;

import com.caltarex.jstandard.beans.RequestOption;
import com.caltarex.jstandard.beans.TurnAroundAware;
import com.caltarex.jstandard.beans.requestoption.DbcBarRequestOption;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Request for daily, weekly or monthly history bars of one symbol. The period defaults to DAILY;
 * the dates and the bar count stay null until set. Period, bar count and options are sent in the
 * request's options string.
 */
public class HistoricalBarRequest implements TurnAroundAware {

    /**
     * Length of each requested bar.
     */
    public enum PERIOD {
        DAILY, WEEKLY, MONTHLY
    }

    private Long turnAround;
    private PERIOD period = PERIOD.DAILY;
    private final List<RequestOption<?>> options = new LinkedList<RequestOption<?>>();
    private Date beginDate;
    private Date endDate;
    private Integer barCount;

    public HistoricalBarRequest(Long turnAround) {
        this.turnAround = turnAround;
    }

    @Override
    public Long getTurnAround() {
        return turnAround;
    }

    @Override
    public void setTurnAround(Long turnAround) {
        this.turnAround = turnAround;
    }

    public PERIOD getPeriod() {
        return period;
    }

    public void setPeriod(PERIOD period) {
        this.period = period;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Integer getBarCount() {
        return barCount;
    }

    public void setBarCount(Integer barCount) {
        this.barCount = barCount;
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<RequestOption<?>> getOptions() {
        return options;
    }

    /**
     * Appends a bar option and returns this, so calls can be chained.
     */
    public HistoricalBarRequest addOption(DbcBarRequestOption<?> option) {
        options.add(option);
        return this;
    }

    @Override
    public String toString() {
        return "HistoricalBarRequest [turnAround=" + turnAround + ", period=" + period
                + ", options=" + options + ", beginDate=" + beginDate + ", endDate=" + endDate
                + ", barCount=" + barCount + "]";
    }
}
