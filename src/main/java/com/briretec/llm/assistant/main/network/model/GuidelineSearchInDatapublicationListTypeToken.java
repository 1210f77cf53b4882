/*
 * Records List<String> in the class's generic superclass so Gson can recover the parameterized
 * type at runtime.
 */
package com.briretec.llm.assistant.main.network.model;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class GuidelineSearchInDatapublicationListTypeToken extends TypeToken<List<String>>
{

    public GuidelineSearchInDatapublicationListTypeToken()
    {
        super();
    }

}
