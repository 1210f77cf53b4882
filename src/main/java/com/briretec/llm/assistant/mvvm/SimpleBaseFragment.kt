/*
 * Fragment base fixed to EmptyRepository, so subclasses only name their SimpleViewModel.
 */
package com.briretec.llm.assistant.mvvm

abstract class SimpleBaseFragment<VM: SimpleViewModel> : BaseFragment<EmptyRepository, VM>()
