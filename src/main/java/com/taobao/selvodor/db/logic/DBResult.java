/*
 * Holds a write's outcome code, local row id and source object; it starts as OPERATION_FAIL with
 * id -1.
 */
package com.taobao.selvodor.db.logic;

public class DBResult<T> {

    public static int OPERATION_FAIL = -1;
    public static int OPERATION_UPDATE = 1;
    public static int OPERATION_INSERT = 2;
    public static int OPERATION_INVALID = -2;

    public int operation = OPERATION_FAIL;

    public long localId = -1;

    public T originalDO;
}
