/*
 * Carries an operation's outcome as a code string, an optional message and optional data.
 * Instances are built through static factories and chainable setters that return the same
 * instance.
 */
package com.taobao.selvodor.db;

class DBAsyncTaskResult<T> {
    public DBAsyncTaskResult(){}
    private String code;
    private String message;
    private T data;

    /**
     * Defaults the code to "ERROR"; data stays null.
     */
    public static <T> DBAsyncTaskResult<T> error(String message) {
        return error("ERROR", message);
    }

    public static <T> DBAsyncTaskResult<T> error(String code, String message) {
        DBAsyncTaskResult<T> result = new DBAsyncTaskResult<>();
        result.message(message);
        result.code(code);

        return result;
    }

    public static <T> DBAsyncTaskResult<T> success() {
        return success(null);
    }

    /**
     * Sets code "SUCCESS" and leaves message null.
     */
    public static <T> DBAsyncTaskResult<T> success(T data) {

        return new DBAsyncTaskResult<T>().data(data).code("SUCCESS");
    }


    public DBAsyncTaskResult<T> code(String code) {
        this.code = code;
        return this;
    }

    public DBAsyncTaskResult<T> data(T data) {
        this.data = data;
        return this;
    }

    public String getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public DBAsyncTaskResult<T> message(String message) {
        this.message = message;
        return this;
    }


    /**
     * An int argument picks this overload over the generic one because it needs no boxing, so
     * success(5) yields a DBAsyncTaskResult<Integer>.
     */
    public static DBAsyncTaskResult<Integer> success(int data) {

        return new DBAsyncTaskResult<Integer>().data(data).code("SUCCESS");
    }


}
