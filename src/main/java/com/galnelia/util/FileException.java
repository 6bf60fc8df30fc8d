/*
 * Checked exception for file operations, carrying a message and optionally the underlying cause.
 */
package com.galnelia.util;

/**
 * 文件操作异常
 */
public class FileException extends Exception {

    public FileException(String message) {
        super(message);
    }

    public FileException(String message, Throwable cause) {
        super(message, cause);
    }
}
