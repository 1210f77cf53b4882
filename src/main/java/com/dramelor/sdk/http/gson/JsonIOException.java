/*
 * Final subclass of JsonParseException carrying a message, a cause or both. It is unchecked, and
 * any JsonParseException handler also catches it.
 */
package com.dramelor.sdk.http.gson;

public final class JsonIOException extends JsonParseException {
    public static final long serialVersionUID = 1L;

    public JsonIOException(String msg) {
        super(msg);
    }

    public JsonIOException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public JsonIOException(Throwable cause) {
        super(cause);
    }
}
