/*
 * Bridges Gson and DxDialogInfoInData. On write and read it deals with null itself and otherwise
 * calls the object's toJson$32 or fromJson$32, passing the Gson, reader and writer that the
 * constructor stored.
 */
package com.briretec.llm.assistant.dx;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import proguard.optimize.gson.OptimizedAdapter;
import proguard.optimize.gson.OptimizedJsonReader;
import proguard.optimize.gson.OptimizedJsonWriter;

public class OptimizedDxDialogInfoInDataTypeAdapter extends TypeAdapter
    implements OptimizedAdapter
{

    private Gson gson;
    private OptimizedJsonReader optimizedJsonReader;
    private OptimizedJsonWriter optimizedJsonWriter;

    public OptimizedDxDialogInfoInDataTypeAdapter(Gson gson,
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

        // A value that is not a DxDialogInfoInData makes this cast throw ClassCastException before
        // anything is written.
        DxDialogInfoInData target = (DxDialogInfoInData) value;
        target.toJson$32(gson, out, optimizedJsonWriter);
    }


    public Object read(JsonReader in) throws IOException
    {
        if (in.peek() == JsonToken.NULL)
        {
            // skipValue consumes the null token so the stream is positioned after it. Any non-null
            // token goes on to a new instance's fromJson$32.
            in.skipValue();
            return null;
        }

        DxDialogInfoInData target = new DxDialogInfoInData();
        target.fromJson$32(gson, in, optimizedJsonReader);

        return target;
    }
}
