package com.briretec.llm.assistant.component

import android.view.ViewGroup
import com.taobao.selvodor.view.AicExceptionView

/** The llm screens' empty view over a list container: the selvodor exception view in its empty form. */
class AhEmptyView(container: ViewGroup) : AicExceptionView(container, ExceptionViewType.EMPTY)
