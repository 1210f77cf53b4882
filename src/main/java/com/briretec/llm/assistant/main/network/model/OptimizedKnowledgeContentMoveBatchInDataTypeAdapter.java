/*
 * Converts KnowledgeContentMoveBatchInData to and from JSON for Gson. The adapter handles JSON
 * null itself, and non-null values are written by toJson$93 and read by fromJson$93 on the model.
 * The three constructor arguments are stored as fields and handed to those methods unchanged on
 * every call.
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

public class OptimizedKnowledgeContentMoveBatchInDataTypeAdapter extends TypeAdapter implements f {

    private Gson gson;

    private b_2 optimizedJsonReader;

    private d optimizedJsonWriter;

    public OptimizedKnowledgeContentMoveBatchInDataTypeAdapter(Gson gson, b_2 optimizedJsonReader, d optimizedJsonWriter) {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }

    public void write(JsonWriter writer, Object o)
        throws IOException {
        // A null object is written as JSON null; calling toJson$93 on it would throw a
        // NullPointerException.
        if (o == null) {
            writer.nullValue();
            return;
        }

        ((KnowledgeContentMoveBatchInData)o).toJson$93(this.gson, writer, this.optimizedJsonWriter);
    }

    public Object read(JsonReader reader)
        throws IOException {
        // The null token is skipped so the reader advances past it, and the caller gets null
        // rather than an empty instance.
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }

        // For any other token a new instance is created, and fromJson$93 reads its values using
        // the reader and the stored helpers.
        KnowledgeContentMoveBatchInData data = new KnowledgeContentMoveBatchInData();
        data.fromJson$93(this.gson, reader, this.optimizedJsonReader);
        return data;
    }
}
