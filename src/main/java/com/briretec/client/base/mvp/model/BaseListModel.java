/*
 * Paged list model. request() builds fresh input data and starts from the subclass's initial page;
 * requestMoreData() resends the same input with the next page number; onSuccess appends each page
 * to a shared list and decides whether more pages remain. A page number equal to the initial page
 * marks a first load: it clears the list and turns empty results or errors into full-page
 * notifications, while later pages produce load-more notifications. Mock mode skips the network
 * and feeds mockData() through the same success path. request() must run before requestMoreData(),
 * which does nothing until input data exists.
 */
package com.briretec.client.base.mvp.model;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.briretec.client.base.mvp.BaseListApiInData;
import com.briretec.client.base.mvp.MVPConstant;
import com.briretec.client.base.mvp.contract.BaseContract;
import com.briretec.client.base.mvp.contract.BaseListContract;
import com.taobao.alijk.adapter.provider.IItemBean;
import com.taobao.selvodor.business.BaseRemoteBusiness;
import com.taobao.alijk.utils.ResponseUtils;
import com.taobao.diandian.util.AHLog;
import com.taobao.ecoupon.network.business.RemoteBusiness;

import java.util.ArrayList;
import java.util.List;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * initPageNum define in subClass
 * interface is {@link #getInitPageNum}
 */
public abstract class BaseListModel<Z extends IItemBean, K extends BaseRemoteBusiness, T extends BaseListContract.IListDataListener, V extends BaseContract.ISessionListener, M extends BaseListApiInData> extends BaseModel<K, T, V, M> implements BaseListContract.IListModel<Z, T, V> {
    /**
     * Input object reused across pages; after request() only its page number changes.
     */
    private M mListApiInData;
    /**
     * Stays -1 until request() copies the subclass value; every first-page check compares against
     * it.
     */
    private int initPageNum = -1;
    /**
     * Next page to ask for. request() resets it to the initial page, and it advances only after a
     * non-empty page.
     */
    private int currentInPageNum = 1;
    private ArrayList<Z> dataList;

    public BaseListModel(T listener, V threeListener, Bundle arguments) {
        super(listener, threeListener, arguments);
        // This runs after the BaseModel constructor, so openMock() and produceBusiness() overrides
        // run while dataList is still null.
        clearListDataAndInit();
    }

    /**
     * Keeps an existing list instance, so references already returned by getListData() stay valid.
     */
    private void clearListDataAndInit() {
        AHLog.Logi(MVPConstant.LOG_MODEL + "|" + getClass().getSimpleName(),"clearListDataAndInit");
        if (this.dataList == null) {
            this.dataList = new ArrayList<>();
        } else {
            this.dataList.clear();
        }
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Z getItem(int pos) {
        // A pos outside 0..getCount()-1 throws from ArrayList.get.
        return dataList == null ? null : dataList.get(pos);
    }

    @Override
    public void request() {

        // A new input object per request drops any earlier pagination state.
        mListApiInData = produceApiInData();
        initPageNum = getInitPageNum();
        currentInPageNum = initPageNum;
        mListApiInData.setPageNum(initPageNum);
        mListApiInData.setPageSize(getPageSize());
        AHLog.Logi(MVPConstant.LOG_MODEL + "|" + getClass().getSimpleName(),"request|pageNum:" + initPageNum + "|pageSize:" + getPageSize() + "|isMock:" + isMock());
        // In mock mode the main type becomes -1 and onSuccess runs synchronously; the data comes
        // from mockData(), not from the null argument.
        if (isMock()) {
            setMainRequestType(-1);
            onSuccess(null, null, -1, null);
        } else {
            // The returned type is stored so onSuccess and onError can tell this response apart
            // from secondary requests.
            setMainRequestType(makeRequest(mBusiness, mListApiInData));
        }
    }

    @Override
    public void requestMoreData() {
        AHLog.Logi(MVPConstant.LOG_MODEL + "|" + getClass().getSimpleName(),"requestMoreData|pageNum:" + currentInPageNum + "|isMock:" + isMock());
        // Before the first request() there is no input data and the call is ignored.
        if (mListApiInData != null) {
            // The page number advances only on a non-empty success, so a failed load-more asks for
            // the same page again.
            mListApiInData.setPageNum(currentInPageNum);
            if (isMock()) {
                setMainRequestType(-1);
                onSuccess(null, null, -1, null);
            } else {
                setMainRequestType(makeRequest(mBusiness, mListApiInData));
            }

        }
    }

    @Override
    public void onSuccess(RemoteBusiness remoteBusiness, Object retValue, int requestType, Object resultObject) {
        AHLog.Logi(MVPConstant.LOG_MODEL + "|" +getClass().getSimpleName(),"onSuccess");
        // Without a data listener the response is dropped and the list is left untouched.
        if (getDataListener() == null) {
            return;
        }
        if (isMock() || requestType == getMainRequestType()) {
            if (isMock()) {
                resultObject = mockData();
            }
            if (resultObject == null) {
                getDataListener().notifyDataEmpty();
                return;
            }

            if (resultObject instanceof BaseListContract.IListApiOutData) {
                BaseListContract.IListApiOutData<Z> mIListApiOutData = (BaseListContract.IListApiOutData<Z>) resultObject;
                List<Z> dataList = mIListApiOutData.getListData();
                int totalCount = mIListApiOutData.getTotalCount();
                // A first-page response replaces the content, and an empty first page reports the
                // empty view instead of a list change.
                if (mListApiInData.getPageNum() == initPageNum) {
                    getListData().clear();
                    if (dataList == null || dataList.size() == 0) {
                        getDataListener().notifyDataEmpty();
                        return;
                    }
                }
                if (dataList != null && dataList.size() > 0) {
                    boolean moreDataUpdate;
                    // Without a total count, a full page implies more: with pageSize 20, 20 items
                    // gives true and 15 gives false.
                    if (totalCount == 0) {
                        moreDataUpdate = dataList.size() >= mListApiInData.getPageSize();
                    } else {
                        // Pages loaded so far times the page size: initial page 1, page 3, size 20
                        // gives (3-1+1)*20 = 60, so a total of 65 means more remain.
                        int alreadyLoadCount = mListApiInData.getPageNum() == initPageNum ? mListApiInData.getPageSize() : (mListApiInData.getPageNum() - initPageNum + 1) * mListApiInData.getPageSize();
                        moreDataUpdate = totalCount > alreadyLoadCount;
                    }

                    // Hooks around the append let subclasses adjust incoming items or react after
                    // they are added.
                    beforeMainRequestDataAdded(dataList);
                    getListData().addAll(dataList);
                    afterMainRequestDataAdded();
                    currentInPageNum++;
                    getDataListener().notifyListDataChange(moreDataUpdate);
                } else {
                    // An empty later page reports no more data and leaves the page number
                    // unchanged.
                    getDataListener().notifyListDataChange(false);
                }
            }
        } else {
            onSuccessForSecondaryRequest(remoteBusiness, retValue, requestType, resultObject);
        }
    }

    @Override
    public void onError(RemoteBusiness remoteBusiness, Object retValue, int requestSource, MtopResponse mtopResponse) {
        AHLog.Logi(MVPConstant.LOG_MODEL + "|" +getClass().getSimpleName(),"onError|mtopResponse.getRetMsg:" + mtopResponse.getRetMsg());
        if (requestSource == getMainRequestType()) {
            if (ResponseUtils.isNetWorkError(mtopResponse)) {
                //网络错误
                if (getDataListener() != null) {
                    // On the first page the list is cleared and a full-page error is shown; on
                    // later pages the loaded items stay and only a load-more failure is reported.
                    if (mListApiInData.getPageNum() == initPageNum) {
                        getListData().clear();
                        getDataListener().notifyNetError();
                    } else {
                        getDataListener().notifyLoadMoreFailByNetError();
                    }
                }
            } else if (ResponseUtils.isSessionInValid(mtopResponse)) {
                //session 失败
                if (getSessionListener() != null) {
                    // A session failure neither clears the list nor distinguishes the page.
                    getSessionListener().notifySessionInvalid();
                }

            } else {
                //后台返回错误
                if (getDataListener() != null) {
                    if (mListApiInData.getPageNum() == initPageNum) {
                        getListData().clear();
                        getDataListener().notifyDataOnError(mtopResponse);
                    } else {
                        getDataListener().notifyLoadMoreFailByError(mtopResponse);
                    }
                }
            }
        } else {
            onFailForSecondaryRequest(remoteBusiness, retValue, requestSource, mtopResponse);
        }
    }

    /**
     * Copies the items into a new ArrayList, so later changes to the caller's list do not reach
     * the model.
     */
    public void setListData(@NonNull List<Z> listData) {
        AHLog.Logi(MVPConstant.LOG_MODEL + "|" +getClass().getSimpleName(),"setListData|DataSize:" + listData.size());
        ArrayList<Z> tempList = new ArrayList<>();
        for (Z l : listData) {
            tempList.add(l);
        }
        dataList = tempList;
    }

    @Override
    public List<Z> getListData() {
        return dataList;
    }

    @Override
    public Object mockData() {
        return null;
    }

    @Override
    public boolean openMock() {
        return false;
    }

    /**
     * Only logs here, because this onSuccess stores pages itself and never calls saveRequestData.
     */
    @Override
    public void saveRequestData(RemoteBusiness remoteBusiness, Object retValue, int requestSource, Object resultObject) {
        AHLog.Logi(MVPConstant.LOG_MODEL + "|" +getClass().getSimpleName(),"saveRequestData");
    }

    /**
     * Returns the list input built by request(), not the BaseModel field, which this class's
     * request() never sets.
     */
    @Override
    public M getApiInData() {
        return mListApiInData;
    }

    public void beforeMainRequestDataAdded(List<Z> listData) {
    }

    public void afterMainRequestDataAdded() {
    }

    @Override
    public void onFailForSecondaryRequest(RemoteBusiness remoteBusiness, Object retValue, int requestSource, MtopResponse mtopResponse) {
        AHLog.Logi(MVPConstant.LOG_MODEL + "|" +getClass().getSimpleName(),"onFailForSecondaryRequest|mtopResponse.getRetMsg:" + mtopResponse.getRetMsg());
    }

    @Override
    public void onSuccessForSecondaryRequest(RemoteBusiness remoteBusiness, Object retValue, int requestSource, Object resultObject) {
        AHLog.Logi(MVPConstant.LOG_MODEL + "|" +getClass().getSimpleName(),"onSuccessForSecondaryRequest");
    }

    @Override
    public abstract M produceApiInData();

    /**
     * Read on each request(); both the first-page checks and the loaded-count arithmetic depend on
     * it.
     */
    public abstract int getInitPageNum();

    public abstract int getPageSize();
}
