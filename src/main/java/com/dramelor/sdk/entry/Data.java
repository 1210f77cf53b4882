/*
 * Wraps the list of recommendations carried in a recommended-literature result.
 */
package com.dramelor.sdk.entry;

import java.util.List;

/**
 * 推荐文献的 result集合
 *
 */
public class Data {
    public List<Recommend> resultList;

    public List<Recommend> getResultList() {
        return resultList;
    }

    public void setResultList(List<Recommend> resultList) {
        this.resultList = resultList;
    }
}
