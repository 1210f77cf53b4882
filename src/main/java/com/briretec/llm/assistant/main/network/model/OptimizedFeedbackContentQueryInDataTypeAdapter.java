/*
 * Converts FeedbackContentQueryInData to and from JSON for Gson. Null is handled here, and
 * everything else goes to the model's toJson$48 and fromJson$48 methods. The constructor keeps the
 * Gson and two helper objects, and each write or read forwards them unchanged, so one adapter
 * instance can serve repeated calls.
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

public class OptimizedFeedbackContentQueryInDataTypeAdapter extends TypeAdapter implements f {

    private Gson gson;

    private b_2 optimizedJsonReader;

    private d optimizedJsonWriter;

    public OptimizedFeedbackContentQueryInDataTypeAdapter(Gson gson, b_2 optimizedJsonReader, d optimizedJsonWriter) {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }

    public void write(JsonWriter writer, Object o)
        throws IOException {
        // Writing JSON null for a null object keeps the output well formed and avoids calling
        // toJson$48 on null.
        if (o == null) {
            writer.nullValue();
            return;
        }

        ((FeedbackContentQueryInData)o).toJson$48(this.gson, writer, this.optimizedJsonWriter);
    }

    public Object read(JsonReader reader)
        throws IOException {
        // skipValue consumes the null token so the stream stays positioned for whatever follows,
        // and the caller gets null instead of an object.
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }

        // A new instance is created for each non-null value, then fromJson$48 fills it from the
        // reader.
        FeedbackContentQueryInData data = new FeedbackContentQueryInData();
        data.fromJson$48(this.gson, reader, this.optimizedJsonReader);
        return data;
    }
}
