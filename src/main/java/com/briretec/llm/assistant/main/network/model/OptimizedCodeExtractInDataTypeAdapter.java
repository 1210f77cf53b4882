/*
 * Serializes CodeExtractInData for Gson and reads it back. A null is written as a JSON null and
 * read back as null. Otherwise the work is done by the object's toJson$40 and fromJson$40, which
 * are given the Gson, reader and writer kept from the constructor.
 */
package com.briretec.llm.assistant.main.network.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import proguard.optimize.gson.OptimizedAdapter;
import proguard.optimize.gson.OptimizedJsonReader;
import proguard.optimize.gson.OptimizedJsonWriter;

public class OptimizedCodeExtractInDataTypeAdapter extends TypeAdapter
    implements OptimizedAdapter
{

    private Gson gson;
    private OptimizedJsonReader optimizedJsonReader;
    private OptimizedJsonWriter optimizedJsonWriter;

    public OptimizedCodeExtractInDataTypeAdapter(Gson gson,
                                                 OptimizedJsonReader optimizedJsonReader,
                                                 OptimizedJsonWriter optimizedJsonWriter)
    {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }


    public void write(JsonWriter out, Object value) throws IOException
    {
        if (value == null)
        {
            out.nullValue();
            return;
        }

        // Any value that is not a CodeExtractInData causes a ClassCastException at this cast.
        CodeExtractInData target = (CodeExtractInData) value;
        target.toJson$40(gson, out, optimizedJsonWriter);
    }


    public Object read(JsonReader in) throws IOException
    {
        // Only a JSON null is handled here; it is consumed with skipValue so the reader moves past
        // it.
        if (in.peek() == JsonToken.NULL)
        {
            in.skipValue();
            return null;
        }

        CodeExtractInData target = new CodeExtractInData();
        target.fromJson$40(gson, in, optimizedJsonReader);

        return target;
    }
}
