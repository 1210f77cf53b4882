/*
 * Declares an empty singleton object with no members.
 */
package com.briretec.llm.assistant.main.article

object Icons
