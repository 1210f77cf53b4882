/*
 * Converts ChatChunk to and from JSON for Gson. A null is written as a JSON null and read back as
 * null. All other values go through the object's toJson$13 or fromJson$13, which receive the
 * stored Gson and the optimized writer or reader.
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

public class OptimizedChatChunkTypeAdapter extends TypeAdapter
    implements OptimizedAdapter
{

    private Gson gson;
    private OptimizedJsonReader optimizedJsonReader;
    private OptimizedJsonWriter optimizedJsonWriter;

    public OptimizedChatChunkTypeAdapter(Gson gson,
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

        // The cast throws ClassCastException if the value is not a ChatChunk.
        ChatChunk target = (ChatChunk) value;
        target.toJson$13(gson, out, optimizedJsonWriter);
    }


    public Object read(JsonReader in) throws IOException
    {
        if (in.peek() == JsonToken.NULL)
        {
            in.skipValue();
            return null;
        }

        // Each read creates a new ChatChunk with its no-argument constructor and returns it after
        // fromJson$13 has read from the stream into it.
        ChatChunk target = new ChatChunk();
        target.fromJson$13(gson, in, optimizedJsonReader);

        return target;
    }
}
