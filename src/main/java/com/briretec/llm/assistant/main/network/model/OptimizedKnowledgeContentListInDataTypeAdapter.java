/*
 * Converts KnowledgeContentListInData to and from JSON for Gson. Null values are handled locally,
 * and all other values are delegated to the model's toJson$43 and fromJson$43 methods. The
 * constructor stores the Gson and two helper objects once, and every call passes them on
 * unchanged.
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

public class OptimizedKnowledgeContentListInDataTypeAdapter extends TypeAdapter implements f {

    private Gson gson;

    private b_2 optimizedJsonReader;

    private d optimizedJsonWriter;

    public OptimizedKnowledgeContentListInDataTypeAdapter(Gson gson, b_2 optimizedJsonReader, d optimizedJsonWriter) {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }

    public void write(JsonWriter writer, Object o)
        throws IOException {
        // JSON null is written for a null object, because toJson$43 would otherwise be called on
        // null and throw.
        if (o == null) {
            writer.nullValue();
            return;
        }

        ((KnowledgeContentListInData)o).toJson$43(this.gson, writer, this.optimizedJsonWriter);
    }

    public Object read(JsonReader reader)
        throws IOException {
        // skipValue consumes the null token, keeping the reader positioned for the next value, and
        // null is returned.
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }

        // A fresh instance is created for each non-null value, and fromJson$43 fills it from the
        // stream before it is returned.
        KnowledgeContentListInData data = new KnowledgeContentListInData();
        data.fromJson$43(this.gson, reader, this.optimizedJsonReader);
        return data;
    }
}
