package com.caltarex.jstandard.event;

/**
 * A status constant of one family of native or server codes. Each family is an enum that
 * implements this interface, such as the DbcCodes and LightWeightCodes families.
 *
 * @param <T> the enum type of the family.
 */
public interface StatusEnum<T extends Enum<?>> {

    /**
     * Whether an event reports a success or an error.
     */
    enum TYPE {
        SUCCESS,
        ERROR
    }

    /**
     * @return the numeric code of this status.
     */
    int code();

    /**
     * @return the constant itself, typed as its enum.
     */
    T get();

    /**
     * Looks up the constant of this family that has the given code.
     */
    StatusEnum<?> find(int code);
}
