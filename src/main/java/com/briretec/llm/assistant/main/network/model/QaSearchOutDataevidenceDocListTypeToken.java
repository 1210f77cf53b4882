package com.briretec.llm.assistant.main.network.model;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Custom TypeToken for java.util.List<com.briretec.llm.assistant.main.network.model.MultiSearchItem>.
 */
public class QaSearchOutDataevidenceDocListTypeToken extends TypeToken<List<MultiSearchItem>>
{
}
