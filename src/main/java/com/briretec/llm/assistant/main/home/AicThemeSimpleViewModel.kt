package com.briretec.llm.assistant.main.home

import com.briretec.llm.assistant.mvvm.SimpleViewModel

/**
 * 公共控件 Demo ViewModel
 */
class AicThemeSimpleViewModel : SimpleViewModel()
