/*
 * Captures List<Tag>, where Tag is the class in this package, so Gson reads the elements as Tag
 * objects.
 */
package com.briretec.llm.assistant.main.network.model;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class MultiSearchItemtagListTypeToken extends TypeToken<List<Tag>>
{

    public MultiSearchItemtagListTypeToken()
    {
        super();
    }

}
