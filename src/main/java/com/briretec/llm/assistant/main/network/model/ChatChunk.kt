/*
 * One chat chunk: the key, chunk text, full context and chunk id can be reassigned, while the box,
 * its page index, the document key and the block ids are fixed once built.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

class ChatChunk(
  var key: String?,
  var chunk: String?,
  var fullContext: String?,
  var chunkId: String?,
  val bbox: List<Int>?,
  val bboxPageIndex: String?,
  val bboxDocOssKey: String?,
  val blockIds: List<String>?,
) : IMTOPDataObject, Serializable
