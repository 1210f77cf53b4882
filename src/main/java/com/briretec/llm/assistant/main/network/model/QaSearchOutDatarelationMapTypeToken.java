package com.briretec.llm.assistant.main.network.model;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Custom TypeToken for java.util.Map<String, Integer>.
 */
public class QaSearchOutDatarelationMapTypeToken extends TypeToken<Map<String, Integer>>
{
}
