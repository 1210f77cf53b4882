/*
 * Callback receiving the document list from each reply that carries one.
 */
package com.briretec.llm.assistant.main.qa.stream;

import com.briretec.llm.assistant.main.network.model.MultiSearchItem;

import java.util.List;

public interface OnReferenceListener {

    void onReferenceResult(List<MultiSearchItem> items);
}
