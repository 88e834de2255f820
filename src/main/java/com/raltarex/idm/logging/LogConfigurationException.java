package com.raltarex.idm.logging;

/**
 * Thrown by the CEF appenders when their options do not make a working appender.
 */
public class LogConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    public LogConfigurationException(String message) {
        super(message);
    }
}
