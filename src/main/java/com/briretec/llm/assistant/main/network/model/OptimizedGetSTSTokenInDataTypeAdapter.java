/*
 * Converts GetSTSTokenInData to and from JSON for Gson. It handles JSON null and delegates
 * everything else to the model's toJson$14 and fromJson$14 methods. The Gson and two helper
 * objects given to the constructor are stored and forwarded unchanged with each write and read.
 */
package com.briretec.llm.assistant.main.network.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import proguard.optimize.gson.b_2;
import proguard.optimize.gson.d;
import proguard.optimize.gson.f;

public class OptimizedGetSTSTokenInDataTypeAdapter extends TypeAdapter implements f {

    private Gson gson;

    private b_2 optimizedJsonReader;

    private d optimizedJsonWriter;

    public OptimizedGetSTSTokenInDataTypeAdapter(Gson gson, b_2 optimizedJsonReader, d optimizedJsonWriter) {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }

    public void write(JsonWriter writer, Object o)
        throws IOException {
        // A null object is written as JSON null instead of calling toJson$14 on null.
        if (o == null) {
            writer.nullValue();
            return;
        }

        ((GetSTSTokenInData)o).toJson$14(this.gson, writer, this.optimizedJsonWriter);
    }

    public Object read(JsonReader reader)
        throws IOException {
        // The null token is skipped so the reader moves past it, and null is returned instead of
        // an empty instance.
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }

        // A new default instance is handed to fromJson$14, which reads its values from the reader
        // before it is returned.
        GetSTSTokenInData data = new GetSTSTokenInData();
        data.fromJson$14(this.gson, reader, this.optimizedJsonReader);
        return data;
    }
}
