package com.torrotix.air.plugin.exceptions;

/**
 * An input that is present but has a value the step cannot use.
 */
public class InvalidInputException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public InvalidInputException(String message) {
        super(message);
    }
}
