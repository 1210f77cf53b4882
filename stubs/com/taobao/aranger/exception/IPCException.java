// Stand-in for ARanger's IPC exception (outside IPC SDK).
package com.taobao.aranger.exception;

public class IPCException extends Exception {
    public IPCException(String message) {
        super(message);
    }
}
