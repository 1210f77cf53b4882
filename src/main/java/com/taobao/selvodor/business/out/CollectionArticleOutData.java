/*
 * One page of MultiSearchItem results with its page number, page size, and total page and item
 * counts.
 */
package com.taobao.selvodor.business.out;

import com.briretec.llm.assistant.main.network.model.MultiSearchItem;

import java.util.List;

public class CollectionArticleOutData {
    public int pageNum;
    public int pageSize;
    public int totalPages;
    public int totalSize;
    public List<MultiSearchItem> resultList;
}
