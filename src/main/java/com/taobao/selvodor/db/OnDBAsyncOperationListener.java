package com.taobao.selvodor.db;

import java.util.List;

/**
 * Callbacks for asynchronous database work: one for writes, one for list queries and one for
 * single-row queries.
 */
public interface OnDBAsyncOperationListener<T> {

    /**
     * 增删改
     * @param handleId
     * @param isSuccess
     */
    void onUpdateDBListener(Object handleId, Boolean isSuccess);

    /**
     * 查询
     * @param handleId
     * @param result
     */
    void onQueryDBListener(Object handleId, List<T> result);

    /**
     * 查询一条
     * @param handleId
     * @param result
     */
    void onQueryDBOneListener(Object handleId, Object result);
}
