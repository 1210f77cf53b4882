/*
 * Adapts AbConfigInData for Gson. The constructor stores the Gson instance, reader and writer.
 * write and read turn null into a JSON null and back, and otherwise call the object's toJson$2 or
 * fromJson$2 with those stored helpers.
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

public class OptimizedAbConfigInDataTypeAdapter extends TypeAdapter
    implements OptimizedAdapter
{

    private Gson gson;
    private OptimizedJsonReader optimizedJsonReader;
    private OptimizedJsonWriter optimizedJsonWriter;

    public OptimizedAbConfigInDataTypeAdapter(Gson gson,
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

        // Passing any other type here throws ClassCastException, because the cast comes before any
        // output.
        AbConfigInData target = (AbConfigInData) value;
        target.toJson$2(gson, out, optimizedJsonWriter);
    }


    public Object read(JsonReader in) throws IOException
    {
        if (in.peek() == JsonToken.NULL)
        {
            // Without skipValue the null token would stay in the stream, and the caller's next
            // read would hit it.
            in.skipValue();
            return null;
        }

        AbConfigInData target = new AbConfigInData();
        target.fromJson$2(gson, in, optimizedJsonReader);

        return target;
    }
}
