package com.briretec.llm.assistant.main.home

import androidx.lifecycle.MutableLiveData

import com.briretec.llm.assistant.main.model.LoadingModel

//加载进度与结果
internal val loadingProgressStateInit = {
    MutableLiveData<LoadingModel>()
}
