/*
 * Stand-in for the z/OS Java library's ZFileException, which no registry serves: an error on a
 * data set of the stand-in ZFile.
 */
package com.ibm.jzos;

import java.io.IOException;

public class ZFileException extends IOException {
    private static final long serialVersionUID = 1L;

    public ZFileException(String message) {
        super(message);
    }
}
