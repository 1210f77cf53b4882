/*
 * Converts KeywordActiveConfigInData to and from JSON for Gson. The adapter handles JSON null
 * itself and sends every other value to the model's toJson$29 and fromJson$29 methods. The Gson
 * and two helper objects passed to the constructor are stored once and handed to those methods on
 * every write and read.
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

public class OptimizedKeywordActiveConfigInDataTypeAdapter extends TypeAdapter implements f {

    private Gson gson;

    private b_2 optimizedJsonReader;

    private d optimizedJsonWriter;

    public OptimizedKeywordActiveConfigInDataTypeAdapter(Gson gson, b_2 optimizedJsonReader, d optimizedJsonWriter) {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }

    public void write(JsonWriter writer, Object o)
        throws IOException {
        // A null object is written as JSON null, because toJson$29 needs a non-null instance to be
        // called on.
        if (o == null) {
            writer.nullValue();
            return;
        }

        ((KeywordActiveConfigInData)o).toJson$29(this.gson, writer, this.optimizedJsonWriter);
    }

    public Object read(JsonReader reader)
        throws IOException {
        // The null token is skipped so the reader advances past it, and null is returned rather
        // than an empty object.
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }

        // Any other token leads to a fresh instance, which fromJson$29 fills using the reader and
        // the stored helpers.
        KeywordActiveConfigInData data = new KeywordActiveConfigInData();
        data.fromJson$29(this.gson, reader, this.optimizedJsonReader);
        return data;
    }
}
