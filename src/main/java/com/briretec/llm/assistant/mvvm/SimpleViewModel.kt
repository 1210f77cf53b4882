/*
 * View model bound to the shared EmptyRepository singleton, for screens without a data source.
 */
package com.briretec.llm.assistant.mvvm

open class SimpleViewModel : BaseViewModel<EmptyRepository>(EmptyRepository)
