package com.torrotix.air.plugin.exceptions;

/**
 * A required input that is empty.
 */
public class MissingInputException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public MissingInputException(String message) {
        super(message);
    }
}
