/*
 * Wraps a nullable, mutable list of JsButton descriptions.
 */
package com.briretec.llm.assistant.main.article

class JsParam(val buttons: MutableList<JsButton>?)
