package com.caltarex.jstandard.beans;

/**
 * An option that comes back with a response, such as its metadata.
 */
public interface ResponseOption<T> {

    T getValue();
}
