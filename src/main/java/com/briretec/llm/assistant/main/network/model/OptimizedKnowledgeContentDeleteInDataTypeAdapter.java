/*
 * Converts KnowledgeContentDeleteInData to and from JSON for Gson. The null case is decided here,
 * and non-null values go to the model's toJson$54 and fromJson$54 methods. The Gson and two helper
 * objects given to the constructor are kept as fields and forwarded unchanged on every read and
 * write.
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

public class OptimizedKnowledgeContentDeleteInDataTypeAdapter extends TypeAdapter implements f {

    private Gson gson;

    private b_2 optimizedJsonReader;

    private d optimizedJsonWriter;

    public OptimizedKnowledgeContentDeleteInDataTypeAdapter(Gson gson, b_2 optimizedJsonReader, d optimizedJsonWriter) {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }

    public void write(JsonWriter writer, Object o)
        throws IOException {
        // A null object is emitted as JSON null, because toJson$54 cannot be invoked on a null
        // reference.
        if (o == null) {
            writer.nullValue();
            return;
        }

        ((KnowledgeContentDeleteInData)o).toJson$54(this.gson, writer, this.optimizedJsonWriter);
    }

    public Object read(JsonReader reader)
        throws IOException {
        // When the next token is null, skipValue consumes it so the reader moves on, and null is
        // returned instead of an instance.
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }

        // Otherwise a new default instance is created, and fromJson$54 populates it from the
        // reader together with the stored Gson.
        KnowledgeContentDeleteInData data = new KnowledgeContentDeleteInData();
        data.fromJson$54(this.gson, reader, this.optimizedJsonReader);
        return data;
    }
}
