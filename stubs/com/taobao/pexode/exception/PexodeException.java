// Stand-in for Pexode's decode failure (outside SDK).
package com.taobao.pexode.exception;

public class PexodeException extends Exception {
    public PexodeException(String message) {
        super(message);
    }
}
