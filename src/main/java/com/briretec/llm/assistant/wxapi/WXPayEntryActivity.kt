package com.briretec.llm.assistant.wxapi

import com.briretec.llm.assistant.mvvm.SimpleBaseActivity
import com.briretec.llm.assistant.mvvm.SimpleViewModel

class WXPayEntryActivity : SimpleBaseActivity<SimpleViewModel>() {
    override fun getViewModelClass(): Class<SimpleViewModel> {
        return SimpleViewModel::class.java
    }
}
