/*
 * Unchecked base exception, built from a message, a cause or both. Callers need not declare it,
 * and a handler for it also catches both subclasses.
 */
package com.dramelor.sdk.http.gson;

public class JsonParseException extends RuntimeException {
    public static final long serialVersionUID = -4086729973971783390L;

    public JsonParseException(String msg) {
        super(msg);
    }

    public JsonParseException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public JsonParseException(Throwable cause) {
        super(cause);
    }
}
