/*
 * Keeps the full type List<String> available at runtime through subclassing, so Gson knows the
 * element type.
 */
package com.briretec.llm.assistant.main.network.model;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class GuidelineSearchInDatalanguageListTypeToken extends TypeToken<List<String>>
{

    public GuidelineSearchInDatalanguageListTypeToken()
    {
        super();
    }

}
