/*
 * Builds the favorites ("collection") and search-history requests: listing, saving, deleting and
 * renaming entries. Each method fills a fresh CollectionHistoryInData with version "1.0",
 * NEED_ECODE set, one of the API names below and the call's own fields. It sends the data through
 * a BaseRemoteBusiness.startRequest overload, which uses GET in every method here. List calls
 * parse into CollectionHistoryOutData and the others parse into String, with the s_RT_ constant
 * passed as the request type.
 */
package com.taobao.selvodor.business;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.briretec.llm.assistant.main.network.model.KeywordInfo;
import com.taobao.selvodor.business.in.CollectionHistoryInData;
import com.taobao.selvodor.business.out.CollectionHistoryItemData;
import com.taobao.selvodor.business.out.CollectionHistoryOutData;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.uc.common.util.text.StringUtil;

import java.util.List;

import mtopsdk.mtop.domain.MethodEnum;

public class CollectionHistoryBusiness extends BaseRemoteBusiness {

    /**
     * API names sent as API_NAME; the two multiple.qa names act on question-answer sessions by
     * session id rather than by id list.
     */
    private static final String COLLECTION_LIST = "mtop.briretec.doctor.llm.user.collect.list";
    private static final String COLLECTION_SAVE = "mtop.briretec.doctor.llm.user.collect.save";
    private static final String COLLECTION_DELETE = "mtop.briretec.doctor.llm.user.collect.delete";
    private static final String HISTORY_LIST = "mtop.briretec.doctor.llm.search.history.list";
    private static final String HISTORY_DELETE = "mtop.briretec.doctor.llm.search.history.delete";
    private static final String HISTORY_RENAME = "mtop.briretec.doctor.llm.multiple.qa.rename";
    private static final String MULTIPLE_QUESTION_ANSWER_HISTORY_DELETE = "mtop.briretec.doctor.llm.multiple.qa.delete";
    /**
     * Codes passed as requestType. deleteMultipleQuestionAnswerHistory also uses
     * s_RT_HISTORY_DELETE, so its response carries the same code as deleteHistory.
     */
    public static final int s_RT_COLLECTION_LIST = 1;
    public static final int s_RT_HISTORY_LIST = 2;
    public static final int s_RT_COLLECTION_DELETE = 3;
    public static final int s_RT_HISTORY_DELETE = 4;
    public static final int s_RT_COLLECTION_SAVE = 5;
    public static final int s_RT_HISTORY_RENAME = 6;

    /**
     * 删除收藏
     * @param ids
     * @return
     */
    public RemoteBusiness deleteCollection(List<Long> ids) {
        CollectionHistoryInData collectionHistoryInData = new CollectionHistoryInData();
        collectionHistoryInData.setVERSION("1.0");
        collectionHistoryInData.setNEED_ECODE(true);
        collectionHistoryInData.setAPI_NAME(COLLECTION_DELETE);
        // The caller's list is assigned directly to the request data.
        collectionHistoryInData.ids = ids;
        // Three-argument startRequest: GET, no option parameter, response parsed as String.
        return startRequest(collectionHistoryInData, String.class, s_RT_COLLECTION_DELETE);
    }

    /**
     * 删除历史记录
     * @param ids
     * @return
     */
    public RemoteBusiness deleteHistory(List<Long> ids) {
        CollectionHistoryInData collectionHistoryInData = new CollectionHistoryInData();
        collectionHistoryInData.setVERSION("1.0");
        collectionHistoryInData.setNEED_ECODE(true);
        collectionHistoryInData.setAPI_NAME(HISTORY_DELETE);
        collectionHistoryInData.ids = ids;
        return startRequest(collectionHistoryInData, String.class, s_RT_HISTORY_DELETE);
    }


    /**
     * 删除多轮问答历史记录
     * @param questionAnswerSessionId
     * @return
     */
    public RemoteBusiness deleteMultipleQuestionAnswerHistory(String questionAnswerSessionId) {
        CollectionHistoryInData collectionHistoryInData = new CollectionHistoryInData();
        collectionHistoryInData.setVERSION("1.0");
        collectionHistoryInData.setNEED_ECODE(true);
        collectionHistoryInData.setAPI_NAME(MULTIPLE_QUESTION_ANSWER_HISTORY_DELETE);
        // Targets one session by its id string instead of the ids list that deleteHistory sends.
        collectionHistoryInData.sessionId = questionAnswerSessionId;
        return startRequest(collectionHistoryInData, String.class, s_RT_HISTORY_DELETE);
    }

    /**
     * pageNum and pageSize go to the server unchecked; type selects which favorites are listed.
     */
    public RemoteBusiness getCollectionList(String type, int pageNum, int pageSize) {
        CollectionHistoryInData collectionHistoryInData = new CollectionHistoryInData();
        collectionHistoryInData.setVERSION("1.0");
        collectionHistoryInData.setNEED_ECODE(true);
        collectionHistoryInData.setAPI_NAME(COLLECTION_LIST);
        collectionHistoryInData.type = type;
        collectionHistoryInData.pageNum = pageNum;
        collectionHistoryInData.pageSize = pageSize;
        return startRequest(collectionHistoryInData, CollectionHistoryOutData.class, s_RT_COLLECTION_LIST);
    }

    /**
     * First-page style query: no cursor and no option parameter.
     */
    public RemoteBusiness getHistoryList(String historyType, int pageNum, int pageSize, String keyWord) {
        return getHistoryList(historyType, pageNum, pageSize, keyWord, null, null, null);
    }

    public RemoteBusiness renameQuestionAnswerHistory(String sessionId, String newContentStr) {
        CollectionHistoryInData collectionHistoryInData = new CollectionHistoryInData();
        collectionHistoryInData.setVERSION("1.0");
        collectionHistoryInData.setNEED_ECODE(true);
        collectionHistoryInData.setAPI_NAME(HISTORY_RENAME);
        collectionHistoryInData.sessionId = sessionId;
        // The new title travels in titleName alongside the session id.
        collectionHistoryInData.titleName = newContentStr;
        return startRequest(collectionHistoryInData, String.class, s_RT_HISTORY_RENAME);
    }

    /**
     * 保存收藏
     * @param collectionHistoryItemData
     * @return
     */
    public RemoteBusiness saveCollection(CollectionHistoryItemData collectionHistoryItemData) {
        CollectionHistoryInData collectionHistoryInData = new CollectionHistoryInData();
        collectionHistoryInData.setVERSION("1.0");
        collectionHistoryInData.setNEED_ECODE(true);
        collectionHistoryInData.setAPI_NAME(COLLECTION_SAVE);
        collectionHistoryInData.type = collectionHistoryItemData.type;
        // The chained assignment sets both content and articleTitle to the item's articleTitle.
        collectionHistoryInData.content = collectionHistoryInData.articleTitle = collectionHistoryItemData.articleTitle;
        // searchMsg is parsed as JSON into KeywordInfo only to copy a non-empty model; any parse
        // exception is swallowed, so the save is still sent, just without a model.
        if(StringUtil.isNotEmpty(collectionHistoryItemData.searchMsg)) {
            try {
                KeywordInfo info = JSON.parseObject(collectionHistoryItemData.searchMsg, KeywordInfo.class);
                if (info != null) {
                    if (StringUtil.isNotEmpty(info.getModel())) {
                        collectionHistoryInData.model = info.getModel();
                    }
                }
            } catch (Exception e){

            }
        }

        return startRequest(collectionHistoryInData, String.class, s_RT_COLLECTION_SAVE);
    }


    /**
     * Adds cursor paging without an option parameter.
     */
    public RemoteBusiness getHistoryList(String historyType, int pageNum, int pageSize, String keyWord, String cursorTime, Long cursorId) {
        return getHistoryList(historyType, pageNum, pageSize, keyWord, cursorTime, cursorId, null);
    }

    public RemoteBusiness getHistoryList(String type, int pageNum, int pageSize, String keyWord, String cursorTime, Long cursorId, Object optionParam) {
        CollectionHistoryInData collectionHistoryInData = new CollectionHistoryInData();
        collectionHistoryInData.setVERSION("1.0");
        collectionHistoryInData.setNEED_ECODE(true);
        collectionHistoryInData.setAPI_NAME(HISTORY_LIST);
        collectionHistoryInData.type = type;
        collectionHistoryInData.pageNum = pageNum;
        collectionHistoryInData.pageSize = pageSize;
        // An empty or null keyword leaves the field unset.
        if (!TextUtils.isEmpty(keyWord)) {
            collectionHistoryInData.keyword = keyWord;
        }

        // The cursor is sent only when both parts exist; for example cursorTime "x" with cursorId
        // null sends neither, leaving only pageNum/pageSize.
        if (!TextUtils.isEmpty(cursorTime) && cursorId != null) {
            collectionHistoryInData.cursorTime = cursorTime;
            collectionHistoryInData.cursorId = cursorId;
        }

        // Uses the six-argument form to pass optionParam, with GET stated explicitly and no
        // listener.
        return startRequest(collectionHistoryInData, CollectionHistoryOutData.class, s_RT_HISTORY_LIST, optionParam, MethodEnum.GET, null);
    }
}
