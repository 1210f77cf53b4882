/*
 * Serializes and deserializes DCIMGetUnreadNoticeInData for Gson. Both write and read handle JSON
 * null themselves and otherwise leave the work to the object's toJson$59 and fromJson$59 methods,
 * passing along the Gson, reader and writer stored by the constructor.
 */
package com.briretec.im.business.in;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import proguard.optimize.gson.OptimizedAdapter;
import proguard.optimize.gson.OptimizedJsonReader;
import proguard.optimize.gson.OptimizedJsonWriter;

public class OptimizedDCIMGetUnreadNoticeInDataTypeAdapter extends TypeAdapter
    implements OptimizedAdapter
{

    private Gson gson;
    private OptimizedJsonReader optimizedJsonReader;
    private OptimizedJsonWriter optimizedJsonWriter;

    public OptimizedDCIMGetUnreadNoticeInDataTypeAdapter(Gson gson,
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

        // The cast throws ClassCastException if this adapter is given a value of any other type.
        DCIMGetUnreadNoticeInData target = (DCIMGetUnreadNoticeInData) value;
        target.toJson$59(gson, out, optimizedJsonWriter);
    }


    public Object read(JsonReader in) throws IOException
    {
        // Only a JSON null is skipped here; any other token, including a non-object one, goes on
        // to fromJson$59.
        if (in.peek() == JsonToken.NULL)
        {
            in.skipValue();
            return null;
        }

        // Each read builds a new instance with the no-argument constructor, lets fromJson$59 read
        // from the stream into it, and returns it.
        DCIMGetUnreadNoticeInData target = new DCIMGetUnreadNoticeInData();
        target.fromJson$59(gson, in, optimizedJsonReader);

        return target;
    }
}
