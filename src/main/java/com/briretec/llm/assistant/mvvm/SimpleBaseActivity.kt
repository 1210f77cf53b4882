/*
 * Activity base fixed to EmptyRepository, so subclasses only name their SimpleViewModel.
 */
package com.briretec.llm.assistant.mvvm

abstract class SimpleBaseActivity<VM: SimpleViewModel> : BaseActivity<EmptyRepository, VM>()
