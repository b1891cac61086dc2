package com.mivivik.cloud.service;

/**
 * Raised by the Azure services when data cannot be retrieved. Unchecked, so it can leave lambdas
 * and WebClient filters; code is the HTTP status or process exit code, or -1.
 */
public class CloudServiceException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final int code;

    public CloudServiceException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
