/*
 * Lets Gson read and write this package's Date class. A JSON null maps to null. Every other value
 * is handled by the object's toJson$58 and fromJson$58, which receive the Gson, reader and writer
 * kept from the constructor.
 */
package com.briretec.llm.assistant.main.channel.recycleview;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import proguard.optimize.gson.OptimizedAdapter;
import proguard.optimize.gson.OptimizedJsonReader;
import proguard.optimize.gson.OptimizedJsonWriter;

public class OptimizedDateTypeAdapter extends TypeAdapter
    implements OptimizedAdapter
{

    private Gson gson;
    private OptimizedJsonReader optimizedJsonReader;
    private OptimizedJsonWriter optimizedJsonWriter;

    public OptimizedDateTypeAdapter(Gson gson,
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

        // Date here is the class in this package, not java.util.Date, since no import names
        // another Date.
        Date target = (Date) value;
        target.toJson$58(gson, out, optimizedJsonWriter);
    }


    public Object read(JsonReader in) throws IOException
    {
        if (in.peek() == JsonToken.NULL)
        {
            // The null token is consumed before returning, so the next read starts at the
            // following token.
            in.skipValue();
            return null;
        }

        Date target = new Date();
        target.fromJson$58(gson, in, optimizedJsonReader);

        return target;
    }
}
