/*
 * Converts KnowledgeContentSaveInData to and from JSON for Gson. The null case is handled here,
 * and all other work goes to the model's toJson$97 and fromJson$97 methods. The Gson and two
 * helper objects passed to the constructor are stored once and forwarded unchanged with each write
 * and read.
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

public class OptimizedKnowledgeContentSaveInDataTypeAdapter extends TypeAdapter implements f {

    private Gson gson;

    private b_2 optimizedJsonReader;

    private d optimizedJsonWriter;

    public OptimizedKnowledgeContentSaveInDataTypeAdapter(Gson gson, b_2 optimizedJsonReader, d optimizedJsonWriter) {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }

    public void write(JsonWriter writer, Object o)
        throws IOException {
        // Null input is emitted as JSON null, since toJson$97 needs an instance to be called on.
        if (o == null) {
            writer.nullValue();
            return;
        }

        ((KnowledgeContentSaveInData)o).toJson$97(this.gson, writer, this.optimizedJsonWriter);
    }

    public Object read(JsonReader reader)
        throws IOException {
        // skipValue consumes the null token so the reader stays aligned with the stream, and null
        // is returned.
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }

        // Each non-null value starts from a new default instance, which fromJson$97 fills from the
        // reader before it is returned.
        KnowledgeContentSaveInData data = new KnowledgeContentSaveInData();
        data.fromJson$97(this.gson, reader, this.optimizedJsonReader);
        return data;
    }
}
