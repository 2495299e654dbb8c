package com.caltarex.jstandard.beans;

import java.util.List;

/**
 * Base of the request options that hold a list of values. The subclasses implement their own
 * {@link RequestOption} and build the sent text.
 */
public abstract class AbstractArrayRequestOption<E> {

    protected List<E> options;

    protected AbstractArrayRequestOption(List<E> options) {
        this.options = options;
    }
}
