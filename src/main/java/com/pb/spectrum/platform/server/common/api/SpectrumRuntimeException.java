package com.pb.spectrum.platform.server.common.api;

/**
 * Unchecked exception for platform errors.
 */
public class SpectrumRuntimeException extends RuntimeException {
    public SpectrumRuntimeException(String message) {
        super(message);
    }
}
