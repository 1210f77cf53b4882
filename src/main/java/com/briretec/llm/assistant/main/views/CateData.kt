/*
 * Holds one outline entry: title, nesting level, page number, section id.
 */
package com.briretec.llm.assistant.main.views

class CateData(val title: String?, val level: Int?, val pageIdx: Int?=0,val secId:String? ="")
