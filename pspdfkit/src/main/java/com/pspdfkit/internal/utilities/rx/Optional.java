package com.pspdfkit.internal.utilities.rx;

/**
 * A container for a possibly null value.
 */
public class Optional<T> {
    public final T value;

    /**
     * A null value is allowed and is what isNull reports.
     */
    public Optional(T value) {this.value = value;}

    public boolean isNull() {return value == null;}
}
