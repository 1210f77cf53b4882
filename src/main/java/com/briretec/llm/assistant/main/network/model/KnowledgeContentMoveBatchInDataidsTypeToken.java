package com.briretec.llm.assistant.main.network.model;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Element type is String, as the ids field declares; subclassing keeps it past erasure.
 */
public class KnowledgeContentMoveBatchInDataidsTypeToken extends TypeToken<List<String>>
{

    public KnowledgeContentMoveBatchInDataidsTypeToken()
    {
        super();
    }

}
