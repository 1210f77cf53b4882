/*
 * PPT history response: a nested PageInfo holds one page of PptHistoryItemData records together
 * with its paging numbers.
 */
package com.taobao.selvodor.business.out;

import java.util.List;

/**
 * ppt精讲 历史记录 出参
 */
public class PptHistoryOutData {

    public PageInfo pageInfo;

    public static class PageInfo{
        /**
         * totalSize is a long while the other counters are int.
         */
        public long totalSize;
        public int pageSize;
        public int pageNum;
        public int totalPages;
        public List<PptHistoryItemData> resultList;


    }

}
