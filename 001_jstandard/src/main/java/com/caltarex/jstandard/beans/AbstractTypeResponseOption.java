package com.caltarex.jstandard.beans;

/**
 * Base of the response options that hold one value. The subclasses implement their own
 * {@link ResponseOption}.
 */
public abstract class AbstractTypeResponseOption<E> {

    protected E option;

    protected AbstractTypeResponseOption(E option) {
        this.option = option;
    }
}
