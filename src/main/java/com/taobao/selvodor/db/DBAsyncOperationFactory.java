/*
 * Builds DBAsyncOperation instances as two stacked dynamic proxies. A DBSyncOperation proxy over
 * DBSyncOperationer is made for the given helper and table classes; it is then wrapped by a
 * DBAsyncOperation proxy whose handler queues every call and reports results to the listener.
 */
package com.taobao.selvodor.db;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.List;

/**
 * DB的异步操作类构造工厂
 */
public class DBAsyncOperationFactory {


    /**
     * Builds a new synchronous layer on each call, so two calls get separate instances.
     */
    public static DBAsyncOperation production(DBHelp dbHelp, List<Class> tableList, OnDBAsyncOperationListener listener) {
        return createDBASyncOperation(createDBSyncOperation(dbHelp, tableList), listener);
    }


    /**
     * Wraps a caller-supplied synchronous operation instead of building one, so one synchronous
     * operation can back several async wrappers.
     */
    public static DBAsyncOperation production(DBSyncOperation dbSyncOperation, OnDBAsyncOperationListener listener) {
        return createDBASyncOperation(dbSyncOperation, listener);
    }

    /**
     * 创建异步DB操作器
     *
     * @param dbOperation
     * @param listener
     * @return
     */
    private static DBAsyncOperation createDBASyncOperation(DBSyncOperation dbOperation, OnDBAsyncOperationListener listener) {
        InvocationHandler handler = new DBAsyncOperationer(dbOperation, listener);
        // The proxy implements the interfaces DBAsyncOperationer declares directly, which include
        // DBAsyncOperation, so the cast holds; every call on it goes to the handler's invoke.
        return (DBAsyncOperation) Proxy.newProxyInstance(DBAsyncOperationer.class.getClassLoader(), DBAsyncOperationer.class.getInterfaces(), handler);
    }

    /**
     * 创建同步DB操作器
     *
     * @param dbHelp
     * @param tableList
     * @return
     */
    private static DBSyncOperation createDBSyncOperation(DBHelp dbHelp, List<Class> tableList) {
        InvocationHandler handler = new DBSyncOperationer<>(dbHelp, tableList);
        // Same pattern: the cast needs DBSyncOperation among DBSyncOperationer's declared
        // interfaces, or it throws ClassCastException.
        return (DBSyncOperation) Proxy.newProxyInstance(DBSyncOperationer.class.getClassLoader(), DBSyncOperationer.class.getInterfaces(), handler);
    }
}
