/*
 * Converts FastScreenConditionInData to and from JSON for Gson. It handles JSON null itself and
 * hands all other work to the model's toJson$16 and fromJson$16 methods. The Gson and the two
 * helper objects are stored once in the constructor and passed unchanged on every call.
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

public class OptimizedFastScreenConditionInDataTypeAdapter extends TypeAdapter implements f {

    private Gson gson;

    private b_2 optimizedJsonReader;

    private d optimizedJsonWriter;

    public OptimizedFastScreenConditionInDataTypeAdapter(Gson gson, b_2 optimizedJsonReader, d optimizedJsonWriter) {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }

    public void write(JsonWriter writer, Object o)
        throws IOException {
        // A null object becomes JSON null here because calling toJson$16 on it would throw a
        // NullPointerException.
        if (o == null) {
            writer.nullValue();
            return;
        }

        ((FastScreenConditionInData)o).toJson$16(this.gson, writer, this.optimizedJsonWriter);
    }

    public Object read(JsonReader reader)
        throws IOException {
        // A JSON null token is consumed with skipValue so the reader moves past it, and null is
        // returned rather than an empty instance.
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }

        // Any other token starts from a new default instance, which fromJson$16 fills using the
        // reader, the stored Gson and the stored reader helper.
        FastScreenConditionInData data = new FastScreenConditionInData();
        data.fromJson$16(this.gson, reader, this.optimizedJsonReader);
        return data;
    }
}
