package com.caltarex.jstandard.event;

import java.util.List;

/**
 * The expiration months of a symbol's option chain. The event's type stands for the status, and
 * the code is the type's ordinal (SUCCESS 0, ERROR 1).
 */
public class OptionMonthsEvent extends SymbolEvent {
    private static final long serialVersionUID = -6411563218452250863L;
    private final List<String> optionMonths;

    public OptionMonthsEvent(Object source, StatusEnum.TYPE type, String symbol, List<String> optionMonths) {
        super(source, type, symbol);
        this.optionMonths = optionMonths;
    }

    public List<String> getOptionMonths() {
        return optionMonths;
    }
}
