/*
 * Converts KeywordInfo to and from JSON for Gson. It handles JSON null directly and delegates all
 * other work to the model's toJson$53 and fromJson$53 methods. The constructor stores the Gson and
 * two helper objects, which are passed unchanged with each call.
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

public class OptimizedKeywordInfoTypeAdapter extends TypeAdapter implements f {

    private Gson gson;

    private b_2 optimizedJsonReader;

    private d optimizedJsonWriter;

    public OptimizedKeywordInfoTypeAdapter(Gson gson, b_2 optimizedJsonReader, d optimizedJsonWriter) {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }

    public void write(JsonWriter writer, Object o)
        throws IOException {
        // Null input becomes JSON null; calling toJson$53 on it would throw a
        // NullPointerException.
        if (o == null) {
            writer.nullValue();
            return;
        }

        ((KeywordInfo)o).toJson$53(this.gson, writer, this.optimizedJsonWriter);
    }

    public Object read(JsonReader reader)
        throws IOException {
        // skipValue consumes the null token so the stream stays aligned, and null is returned to
        // the caller.
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }

        // For a non-null value a new KeywordInfo is created, and fromJson$53 reads its fields from
        // the stream.
        KeywordInfo info = new KeywordInfo();
        info.fromJson$53(this.gson, reader, this.optimizedJsonReader);
        return info;
    }
}
