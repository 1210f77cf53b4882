/*
 * Holds a MtopBusiness instance and refreshes the input caches each time this view model resumes.
 */
package com.briretec.llm.assistant.main.home

import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.qa.cache.InputCaches
import com.briretec.llm.assistant.mvvm.SimpleViewModel

class HomeViewModel : SimpleViewModel() {
    val mtop = MtopBusiness()

    override fun onResume() {
        super.onResume()
        // Runs after the base resume handling.
        InputCaches.refreshInputCache()
    }
}
