/*
 * Generic callback receiving each accepted reply before its content is converted.
 */
package com.briretec.llm.assistant.main.qa.stream;

public interface OnResponseListener<T> {

    void onResponse(T outData);
}
