/*
 * Static checks on step input strings that throw MissingInputException or InvalidInputException on
 * failure and return normally otherwise.
 */
package com.torrotix.air.plugin.inputs;

import com.torrotix.air.plugin.exceptions.InvalidInputException;
import com.torrotix.air.plugin.exceptions.MissingInputException;

public final class InputsValidator {

    private static final int MAX_LENGTH_FOR_DSN_PREFIX = 17;

    private InputsValidator() {
    }

    /**
     * Only the empty string counts as missing, so whitespace-only values pass unless the caller
     * trims them first. A null value throws NullPointerException instead.
     */
    public static void checkIfEmpty(String inputValue, String inputName) {
        if (inputValue.isEmpty()) {
            throw new MissingInputException(inputName + " cannot be empty.");
        }
    }

    /**
     * Only negative numbers are rejected, so 0 passes. Non-numeric text makes Integer.parseInt
     * throw NumberFormatException.
     */
    public static void checkForPositiveInteger(String inputValue, String inputName) {
        int number = Integer.parseInt(inputValue);
        if (number < 0) {
            throw new InvalidInputException(inputName + " must be a positive integer");
        }
    }

    /**
     * A prefix of 17 characters passes and one of 18 throws.
     */
    public static void checkDsnPrefixLength(String dsnPrefix) {
        if (dsnPrefix.length() > MAX_LENGTH_FOR_DSN_PREFIX) {
            throw new InvalidInputException("DSN Prefix '" + dsnPrefix + "' is more than " +
                    MAX_LENGTH_FOR_DSN_PREFIX + " characters.");
        }
    }
}
