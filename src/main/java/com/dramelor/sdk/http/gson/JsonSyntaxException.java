/*
 * Final, unchecked subclass of JsonParseException taking a message, a cause or both; any handler
 * for the parent type catches it.
 */
package com.dramelor.sdk.http.gson;

public final class JsonSyntaxException extends JsonParseException {
    public static final long serialVersionUID = 1L;

    public JsonSyntaxException(String msg) {
        super(msg);
    }

    public JsonSyntaxException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public JsonSyntaxException(Throwable cause) {
        super(cause);
    }
}
