/*
 * Holds the search keyword as LiveData, set by HistoryRecordActivity.
 */
package com.taobao.selvodor.activity;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class HistoryViewModel extends ViewModel {
    public MutableLiveData searchKeyword = new MutableLiveData();
}
