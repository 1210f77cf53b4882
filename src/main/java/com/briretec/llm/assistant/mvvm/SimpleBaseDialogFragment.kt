/*
 * Dialog fragment base fixed to EmptyRepository, so subclasses only name their SimpleViewModel.
 */
package com.briretec.llm.assistant.mvvm

abstract class SimpleBaseDialogFragment<VM: SimpleViewModel> : BaseDialogFragment<EmptyRepository, VM>()
