/*
 * Extends the base view model with three LiveData values for list screens: the data list, a
 * refreshing flag, and a has-more flag. Each final result of a request from the model (data
 * changed, empty, error, network error) calls the base handler first, then sets mIsRefreshing to
 * false so the fragment stops its pull-to-refresh indicator. Only a successful list change also
 * publishes hasMore. Load-more failures set only response states 4 and 5 and leave the loading and
 * content flags unchanged. User actions flow to the model through requestData and loadMoreData.
 */
package com.taobao.alijk.mvvm.viewmodel;

import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;

import com.taobao.alijk.mvvm.ResponseState;
import com.taobao.alijk.mvvm.contract.MVVMBaseContract;
import com.taobao.alijk.mvvm.contract.MVVMBaseListContract;
import com.taobao.diandian.util.TaoLog;

import java.util.ArrayList;

import mtopsdk.mtop.domain.MtopResponse;

public abstract class MVVMBaseListViewModel<M extends MVVMBaseListContract.IListModel> extends MVVMBaseViewModel<M> implements MVVMBaseContract.ISessionListener, MVVMBaseListContract.IListDataListener, MVVMBaseListContract.IListViewModel {

    /**
     * Holds the full list shown by the adapter, and updateDataList replaces it whole.
     */
    protected MutableLiveData<ArrayList<Object>> mDataList = new MutableLiveData<>();
    protected MutableLiveData<Boolean> mIsRefreshing = new MutableLiveData<>();
    protected MutableLiveData<Boolean> mHasMore = new MutableLiveData<>();

    public MVVMBaseListViewModel(Application application, Bundle bundle) {
        super(application, bundle);
    }

    @Override
    public void notifyListDataChange(boolean hasMore) {
        TaoLog.Logi("[MVVM]|[ViewModel]|" + getClass().getSimpleName(), "notifyListDataChange|hasMore:" + hasMore);
        // The base handler sets response state 0 and switches from loading to content before the
        // refresh and has-more flags change.
        super.notifyDataChanged();
        mIsRefreshing.setValue(false);
        mHasMore.setValue(hasMore);
    }

    @Override
    public void notifyDataEmpty() {
        super.notifyDataEmpty();
        mIsRefreshing.setValue(false);
    }

    @Override
    public void notifyDataOnError(MtopResponse error) {
        super.notifyDataOnError(error);
        mIsRefreshing.setValue(false);
    }

    @Override
    public void notifyNetError() {
        super.notifyNetError();
        mIsRefreshing.setValue(false);
    }

    @Override
    public void notifyLoadMoreFailByNetError() {
        TaoLog.Logi("[MVVM]|[ViewModel]|" + getClass().getSimpleName(), "notifyLoadMoreFailByNetError");
        // State 5 maps to loadMoreFailByNetError in the list fragment, and state 4 below maps to
        // loadMoreFailByError.
        mResponseState.setValue(new ResponseState(5));
    }

    @Override
    public void notifyLoadMoreFailByError(MtopResponse response) {
        TaoLog.Logi("[MVVM]|[ViewModel]|" + getClass().getSimpleName(), "notifyLoadMoreFailByError");
        mResponseState.setValue(new ResponseState(4, response));
    }

    @Override
    public void updateDataList(ArrayList list) {
        mDataList.setValue(list);
    }

    @Override
    public void loadMoreData() {
        TaoLog.Logi("[MVVM]|[ViewModel]|" + getClass().getSimpleName(), "loadMoreData");
        getModel().requestMoreData();
    }

    @Override
    public void requestData() {
        TaoLog.Logi("[MVVM]|[ViewModel]|" + getClass().getSimpleName(), "requestData");
        // This is the path used by pull-to-refresh, and unlike requestDataAndShowLoading it does
        // not set the loading flag.
        getModel().request();
    }

    @Override
    public void requestDataAndShowLoading() {
        // The refreshing flag is cleared first, so observers stop any pull indicator before the
        // base sets the full loading state to true.
        mIsRefreshing.setValue(false);
        super.requestDataAndShowLoading();
    }

    @Override
    public MutableLiveData<ArrayList<Object>> getDataList() {
        return mDataList;
    }

    @Override
    public MutableLiveData<Boolean> getIsRefreshing() {
        return mIsRefreshing;
    }
    @Override
    public MutableLiveData<Boolean> getHasMore() {
        return mHasMore;
    }
}
