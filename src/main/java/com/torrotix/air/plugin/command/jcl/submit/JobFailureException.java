package com.torrotix.air.plugin.command.jcl.submit;

class JobFailureException extends RuntimeException {
    JobFailureException(String message) { super(message); }
}
