/*
 * Converts FeedbackSubmitInData to and from JSON for Gson. It writes and reads null itself and
 * passes non-null values to the model's toJson$8 and fromJson$8 methods. Those methods receive the
 * Gson and helper objects that the constructor stored, so the same instance handles every call.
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

public class OptimizedFeedbackSubmitInDataTypeAdapter extends TypeAdapter implements f {

    private Gson gson;

    private b_2 optimizedJsonReader;

    private d optimizedJsonWriter;

    public OptimizedFeedbackSubmitInDataTypeAdapter(Gson gson, b_2 optimizedJsonReader, d optimizedJsonWriter) {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }

    public void write(JsonWriter writer, Object o)
        throws IOException {
        // A null object is written as JSON null, since toJson$8 cannot be invoked on a null
        // reference.
        if (o == null) {
            writer.nullValue();
            return;
        }

        ((FeedbackSubmitInData)o).toJson$8(this.gson, writer, this.optimizedJsonWriter);
    }

    public Object read(JsonReader reader)
        throws IOException {
        // When the next token is null it is skipped so the reader advances past it, and null is
        // returned.
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }

        // Otherwise a fresh instance is built and fromJson$8 reads its content from the stream
        // before it is returned.
        FeedbackSubmitInData data = new FeedbackSubmitInData();
        data.fromJson$8(this.gson, reader, this.optimizedJsonReader);
        return data;
    }
}
