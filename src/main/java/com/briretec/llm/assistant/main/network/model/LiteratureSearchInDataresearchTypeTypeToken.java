/*
 * TypeToken subclass keeping the parameterized List<String> available at runtime, so Gson can read
 * the element type.
 */
package com.briretec.llm.assistant.main.network.model;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class LiteratureSearchInDataresearchTypeTypeToken extends TypeToken<List<String>>
{

    public LiteratureSearchInDataresearchTypeTypeToken()
    {
        super();
    }

}
