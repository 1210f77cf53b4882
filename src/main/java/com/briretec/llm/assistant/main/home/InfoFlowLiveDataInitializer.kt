package com.briretec.llm.assistant.main.home

import androidx.lifecycle.MutableLiveData

import com.briretec.llm.assistant.main.network.model.InfoFlowOutData

//推荐列表数据
internal val infoFlowLiveDataInit = {
    MutableLiveData<InfoFlowOutData>()
}
