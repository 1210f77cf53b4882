/*
 * Converts FileProcessQueryInData to and from JSON for Gson. Null is handled locally, while field
 * content is written by toJson$38 and read by fromJson$38 on the model. The constructor stores the
 * Gson and two helper objects, which are forwarded unchanged on every write and read.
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

public class OptimizedFileProcessQueryInDataTypeAdapter extends TypeAdapter implements f {

    private Gson gson;

    private b_2 optimizedJsonReader;

    private d optimizedJsonWriter;

    public OptimizedFileProcessQueryInDataTypeAdapter(Gson gson, b_2 optimizedJsonReader, d optimizedJsonWriter) {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }

    public void write(JsonWriter writer, Object o)
        throws IOException {
        // Null input produces JSON null directly; passing it on would mean calling toJson$38 on
        // null.
        if (o == null) {
            writer.nullValue();
            return;
        }

        ((FileProcessQueryInData)o).toJson$38(this.gson, writer, this.optimizedJsonWriter);
    }

    public Object read(JsonReader reader)
        throws IOException {
        // A null token must still be consumed, so skipValue advances the reader before null is
        // returned to the caller.
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }

        // Each non-null value gets its own new instance, which fromJson$38 populates from the
        // reader.
        FileProcessQueryInData data = new FileProcessQueryInData();
        data.fromJson$38(this.gson, reader, this.optimizedJsonReader);
        return data;
    }
}
