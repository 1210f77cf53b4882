/*
 * Converts DCIMAckNoticeInData to and from JSON for Gson by handing the work to the object's own
 * toJson$10 and fromJson$10 methods, and handles JSON null itself. The Gson instance, reader and
 * writer given to the constructor are kept and passed along on every call.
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

public class OptimizedDCIMAckNoticeInDataTypeAdapter extends TypeAdapter
    implements OptimizedAdapter
{

    /**
     * These three are only passed through to toJson$10 and fromJson$10; the reader is used only by
     * read and the writer only by write.
     */
    private Gson gson;
    private OptimizedJsonReader optimizedJsonReader;
    private OptimizedJsonWriter optimizedJsonWriter;

    public OptimizedDCIMAckNoticeInDataTypeAdapter(Gson gson,
                                                   OptimizedJsonReader optimizedJsonReader,
                                                   OptimizedJsonWriter optimizedJsonWriter)
    {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }


    public void write(JsonWriter out, Object value) throws IOException
    {
        // A null value is written as a JSON null, and read turns that back into null.
        if (value == null)
        {
            out.nullValue();
            return;
        }

        DCIMAckNoticeInData target = (DCIMAckNoticeInData) value;
        target.toJson$10(gson, out, optimizedJsonWriter);
    }


    public Object read(JsonReader in) throws IOException
    {
        // The null token has to be consumed with skipValue so the reader is past it before null is
        // returned.
        if (in.peek() == JsonToken.NULL)
        {
            in.skipValue();
            return null;
        }

        DCIMAckNoticeInData target = new DCIMAckNoticeInData();
        target.fromJson$10(gson, in, optimizedJsonReader);

        return target;
    }
}
