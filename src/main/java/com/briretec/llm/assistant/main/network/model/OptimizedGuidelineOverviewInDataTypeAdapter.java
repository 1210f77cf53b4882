/*
 * Converts GuidelineOverviewInData to and from JSON for Gson. The null case is handled directly,
 * and non-null values go to the model's toJson$3 and fromJson$3 methods. The constructor stores
 * the Gson and two helper objects once, and each call passes them along unchanged.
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

public class OptimizedGuidelineOverviewInDataTypeAdapter extends TypeAdapter implements f {

    private Gson gson;

    private b_2 optimizedJsonReader;

    private d optimizedJsonWriter;

    public OptimizedGuidelineOverviewInDataTypeAdapter(Gson gson, b_2 optimizedJsonReader, d optimizedJsonWriter) {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }

    public void write(JsonWriter writer, Object o)
        throws IOException {
        // Null input is written as JSON null; calling toJson$3 on it would throw a
        // NullPointerException.
        if (o == null) {
            writer.nullValue();
            return;
        }

        ((GuidelineOverviewInData)o).toJson$3(this.gson, writer, this.optimizedJsonWriter);
    }

    public Object read(JsonReader reader)
        throws IOException {
        // skipValue consumes the null token so parsing can continue at the next value, then null
        // is returned.
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }

        // For a non-null value a new instance is created, and fromJson$3 fills it using the reader
        // and the stored Gson.
        GuidelineOverviewInData data = new GuidelineOverviewInData();
        data.fromJson$3(this.gson, reader, this.optimizedJsonReader);
        return data;
    }
}
