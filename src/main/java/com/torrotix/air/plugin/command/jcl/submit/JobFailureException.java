package com.torrotix.air.plugin.command.jcl.submit;

/**
 * A job failed, or the step stops on a failed job; only the message is printed.
 */
class JobFailureException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    JobFailureException(String message) {
        super(message);
    }
}
