/*
 * Unlike most of its neighbours, this captures List<Long>, so Gson reads the elements as Long
 * values.
 */
package com.briretec.llm.assistant.main.network.model;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class KnowledgeContentDeleteInDataidsTypeToken extends TypeToken<List<Long>>
{

    public KnowledgeContentDeleteInDataidsTypeToken()
    {
        super();
    }

}
