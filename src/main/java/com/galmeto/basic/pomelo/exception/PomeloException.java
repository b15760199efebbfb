package com.galmeto.basic.pomelo.exception;

/**
 * Thrown when a pomelo packet, message or protobuf body cannot be decoded.
 */
public class PomeloException extends Exception {

    public PomeloException(String message) {
        super(message);
    }
}
