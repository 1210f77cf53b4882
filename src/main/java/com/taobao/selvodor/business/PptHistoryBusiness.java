/*
 * Sends the PPT-history requests: listing, deleting and renaming generated presentations. Delete
 * and rename fill a PptHistoryInData keyed by task id and send it as POST. Listing reuses the
 * general search-history list API with a CollectionHistoryInData whose type is "PPT", sent as GET
 * and parsed into CollectionHistoryOutData.
 */
package com.taobao.selvodor.business;

import android.text.TextUtils;

import com.taobao.selvodor.business.in.CollectionHistoryInData;
import com.taobao.selvodor.business.in.PptHistoryInData;
import com.taobao.selvodor.business.out.CollectionHistoryOutData;
import com.taobao.ecoupon.network.business.RemoteBusiness;

import mtopsdk.mtop.domain.MethodEnum;

public class PptHistoryBusiness extends BaseRemoteBusiness {

    /**
     * Same API name as HISTORY_LIST in CollectionHistoryBusiness; PPT entries are picked by the
     * PPT_TYPE value.
     */
    private static final String PPT_LIST = "mtop.briretec.doctor.llm.search.history.list";
    private static final String PPT_DELETE = "mtop.briretec.doctor.llm.history.ppt.delete";
    private static final String PPT_RENAME = "mtop.briretec.doctor.llm.history.ppt.rename";
    /**
     * Request-type codes for this class; they share numeric values with
     * CollectionHistoryBusiness's codes, so only the issuing class tells them apart.
     */
    public static final int s_RT_PPT_LIST = 1;
    public static final int s_RT_PPT_DELETE = 2;
    public static final int s_RT_PPT_RENAME = 3;

    private static final String PPT_TYPE = "PPT";


    /**
     * 删除PPT历史记录
     * @param taskUuid
     * @return
     */
    public RemoteBusiness deletePpt(String taskUuid) {
        PptHistoryInData pptHistoryInData = new PptHistoryInData();
        pptHistoryInData.setVERSION("1.0");
        pptHistoryInData.setNEED_ECODE(true);
        pptHistoryInData.setAPI_NAME(PPT_DELETE);
        pptHistoryInData.taskId = taskUuid;
        // POST with no option parameter and no listener; the response is read as a String.
        return startRequest(pptHistoryInData, String.class, s_RT_PPT_DELETE, null, MethodEnum.POST, null);
    }

    /**
     * Listing with no keyword and no cursor.
     */
    public RemoteBusiness getPptList(int size, Object optionParam) {
        return getPptList(size, null, null, null, optionParam);
    }

    public RemoteBusiness renamePpt(String taskUuid, String newTitle) {
        PptHistoryInData pptHistoryInData = new PptHistoryInData();
        pptHistoryInData.setVERSION("1.0");
        pptHistoryInData.setNEED_ECODE(true);
        pptHistoryInData.setAPI_NAME(PPT_RENAME);
        pptHistoryInData.taskId = taskUuid;
        pptHistoryInData.newTitle = newTitle;
        // Same POST path as deletePpt, adding the new title.
        return startRequest(pptHistoryInData, String.class, s_RT_PPT_RENAME, null, MethodEnum.POST, null);
    }


    public RemoteBusiness getPptList(int size, String keyword, String cursorTime, Long cursorId, Object optionParam) {
        CollectionHistoryInData collectionHistoryInData = new CollectionHistoryInData();
        collectionHistoryInData.setVERSION("1.0");
        collectionHistoryInData.setNEED_ECODE(true);
        collectionHistoryInData.setAPI_NAME(PPT_LIST);
        collectionHistoryInData.type = PPT_TYPE;
        // pageNum stays 1; later pages come from cursorTime/cursorId, not from page numbers.
        collectionHistoryInData.pageNum = 1;
        collectionHistoryInData.pageSize = size;
        if(!TextUtils.isEmpty(keyword)) {
            collectionHistoryInData.keyword = keyword;
        }

        // Both cursor parts are needed, otherwise neither is sent.
        if (!TextUtils.isEmpty(cursorTime) && cursorId != null) {
            collectionHistoryInData.cursorTime = cursorTime;
            collectionHistoryInData.cursorId = cursorId;
        }
        return startRequest(collectionHistoryInData, CollectionHistoryOutData.class, s_RT_PPT_LIST, optionParam, MethodEnum.GET, null);
    }
}
