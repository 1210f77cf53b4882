/*
 * Stateless singleton repository for view models that need no data source.
 */
package com.briretec.llm.assistant.mvvm

object EmptyRepository : BaseRepository
