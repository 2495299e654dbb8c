/*
 * Builds the OPENTIME/CLOSETIME part of a HistoryIntraday request from up to four validated open
 * and close time pairs. The constructor creates the list and stores the first pair, add appends
 * further pairs, and getValue numbers them in insertion order. The inner class checks each value's
 * range once, when it is built.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractArrayRequestOption;
import com.caltarex.jstandard.beans.RequestType;

import java.security.InvalidParameterException;
import java.text.DecimalFormat;
import java.util.LinkedList;

@RequestType(value = "HistoryIntraday")
public class DbcOpenAndCloseTimeRequestOption extends AbstractArrayRequestOption<DbcOpenAndCloseTimeRequestOption.OpenAndCloseTime> 
        implements DbcIntradayRequestOption<String> {

    public DbcOpenAndCloseTimeRequestOption(int openHours, int openMinutes, int closeHours, int closeMinutes) {
        // The parent gets null, so the list is created here before add runs; add throws on a null
        // list.
        super(null);
        this.options = new LinkedList<OpenAndCloseTime>();
        add(openHours, openMinutes, closeHours, closeMinutes);
    }
    
    /**
     * Only four pairs fit: a fifth call, or any call while the list is null, throws
     * InvalidParameterException and leaves the list unchanged.
     */
    public void add(int openHours, int openMinutes, int closeHours, int closeMinutes) {
        if(options != null && options.size() < 4) {
            OpenAndCloseTime time = new OpenAndCloseTime(openHours, openMinutes, closeHours, closeMinutes);
            options.add(time);
        }
        else
            throw new InvalidParameterException("Size of the open and close times cannot be greater than 4.");
    }
    
    @Override
    public String getValue() {
        StringBuffer sb = new StringBuffer();
        int counter = 1;
        for(OpenAndCloseTime time : options) {
            // The pattern pads minutes to two digits, so 5 becomes "05"; hours are appended
            // without padding.
            DecimalFormat df = new DecimalFormat("#00");
            sb.append("OPENTIME" + counter + "=" + time.getOpenHours() + df.format(time.getOpenMinutes()) + " ");
            sb.append("CLOSETIME" + counter + "=" + time.getCloseHours() + df.format(time.getCloseMinutes()) + " ");
            counter++;
        }
        return sb.toString();
    }

    /**
     * Holds one open/close pair; hours must be 0 to 999 and minutes 0 to 60, both inclusive.
     */
    protected class OpenAndCloseTime {
        private int openHours;
        private int closeHours;
        private int openMinutes;
        private int closeMinutes;

        private OpenAndCloseTime(int openHours, int openMinutes, int closeHours, int closeMinutes) {
            // The checks run in field order, so the first bad argument decides the exception, and
            // the pair is never built when one fails.
            if(openHours < 0 || openHours > 999)
                throw new InvalidParameterException("Invalid hours argument.");
            this.openHours = openHours;
            if(closeHours < 0 || closeHours > 999)
                throw new InvalidParameterException("Invalid hours argument.");
            this.closeHours = closeHours;
            if(openMinutes < 0 || openMinutes > 60)
                throw new InvalidParameterException("Invalid minutes argument.");
            this.openMinutes = openMinutes;
            if(closeMinutes < 0 || closeMinutes > 60)
                throw new InvalidParameterException("Invalid minutes argument.");
            this.closeMinutes = closeMinutes;
        }

        public int getOpenHours() {
            return openHours;
        }

        public void setOpenHours(int openHours) {
            this.openHours = openHours;
        }

        public int getCloseHours() {
            return closeHours;
        }

        public void setCloseHours(int closeHours) {
            this.closeHours = closeHours;
        }

        public int getOpenMinutes() {
            return openMinutes;
        }

        public void setOpenMinutes(int openMinutes) {
            this.openMinutes = openMinutes;
        }

        public int getCloseMinutes() {
            return closeMinutes;
        }

        public void setCloseMinutes(int closeMinutes) {
            this.closeMinutes = closeMinutes;
        }
    }
}
