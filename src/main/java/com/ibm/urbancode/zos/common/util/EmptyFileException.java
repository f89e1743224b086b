package com.ibm.urbancode.zos.common.util;

/**
 * A file that holds nothing but blanks where content is required.
 */
public class EmptyFileException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public EmptyFileException(String message) {
        super(message);
    }
}
