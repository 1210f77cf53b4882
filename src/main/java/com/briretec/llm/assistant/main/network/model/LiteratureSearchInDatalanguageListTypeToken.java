/*
 * Captures the parameterized type List<String> in a subclass, so Gson does not fall back to the
 * raw List type.
 */
package com.briretec.llm.assistant.main.network.model;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class LiteratureSearchInDatalanguageListTypeToken extends TypeToken<List<String>>
{

    public LiteratureSearchInDatalanguageListTypeToken()
    {
        super();
    }

}
