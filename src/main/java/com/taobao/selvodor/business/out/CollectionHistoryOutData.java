/*
 * One page of history or collection entries, returned with its page number, page size, total page
 * count and total entry count.
 */
package com.taobao.selvodor.business.out;

import java.util.List;

/**
 * 历史收藏分页出参
 */
public class CollectionHistoryOutData {
    public int pageNum;
    public int pageSize;
    public List<CollectionHistoryItemData> resultList;
    public int totalPages;
    public int totalSize;
}
