/*
 * Turns FeedbackInData into JSON and back for Gson. A null is written and read as a JSON null.
 * Otherwise write calls toJson$86 on the object and read calls fromJson$86 on a new instance, each
 * given the stored Gson and the matching optimized writer or reader.
 */
package com.briretec.llm.assistant.main.feedback;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import proguard.optimize.gson.OptimizedAdapter;
import proguard.optimize.gson.OptimizedJsonReader;
import proguard.optimize.gson.OptimizedJsonWriter;

public class OptimizedFeedbackInDataTypeAdapter extends TypeAdapter
    implements OptimizedAdapter
{

    private Gson gson;
    private OptimizedJsonReader optimizedJsonReader;
    private OptimizedJsonWriter optimizedJsonWriter;

    public OptimizedFeedbackInDataTypeAdapter(Gson gson,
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

        // The cast fails with ClassCastException for any value that is not a FeedbackInData.
        FeedbackInData target = (FeedbackInData) value;
        target.toJson$86(gson, out, optimizedJsonWriter);
    }


    public Object read(JsonReader in) throws IOException
    {
        if (in.peek() == JsonToken.NULL)
        {
            in.skipValue();
            return null;
        }

        // The no-argument constructor provides the empty instance that fromJson$86 is handed along
        // with the reader.
        FeedbackInData target = new FeedbackInData();
        target.fromJson$86(gson, in, optimizedJsonReader);

        return target;
    }
}
