package com.caltarex.jstandard.beans;

/**
 * An option of a request; its value is what is sent.
 */
public interface RequestOption<T> {

    T getValue();
}
