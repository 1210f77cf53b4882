/*
 * Captures List<String> through the generic superclass, so the element type is known to Gson at
 * runtime.
 */
package com.briretec.llm.assistant.main.network.model;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class LiteratureSearchInDataresearchMethodTypeToken extends TypeToken<List<String>>
{

    public LiteratureSearchInDataresearchMethodTypeToken()
    {
        super();
    }

}
