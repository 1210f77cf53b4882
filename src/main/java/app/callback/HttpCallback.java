package app.callback;

/**
 * The same JSON callback as {@link app.http.HttpCallback}, under the name some callers import.
 */
public abstract class HttpCallback<T> extends app.http.HttpCallback<T> {
}
