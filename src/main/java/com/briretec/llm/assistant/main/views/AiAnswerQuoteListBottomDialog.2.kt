package com.briretec.llm.assistant.main.views

/**
 * Distinct state values for the translation view; keep them unique.
 */
const val TRANSLATE_HIDE = 0
const val TRANSLATE_SHOWING = 1

const val TRANSLATE_LOADING = 2
