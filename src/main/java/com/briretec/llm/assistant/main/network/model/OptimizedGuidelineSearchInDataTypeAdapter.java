/*
 * Converts GuidelineSearchInData to and from JSON for Gson. This adapter decides only the null
 * case and passes all other values to the model's toJson$5 and fromJson$5 methods. The Gson and
 * helper objects held as fields come from the constructor and are reused on every call.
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

public class OptimizedGuidelineSearchInDataTypeAdapter extends TypeAdapter implements f {

    private Gson gson;

    private b_2 optimizedJsonReader;

    private d optimizedJsonWriter;

    public OptimizedGuidelineSearchInDataTypeAdapter(Gson gson, b_2 optimizedJsonReader, d optimizedJsonWriter) {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }

    public void write(JsonWriter writer, Object o)
        throws IOException {
        // A null object produces JSON null, because toJson$5 cannot run on a null reference.
        if (o == null) {
            writer.nullValue();
            return;
        }

        ((GuidelineSearchInData)o).toJson$5(this.gson, writer, this.optimizedJsonWriter);
    }

    public Object read(JsonReader reader)
        throws IOException {
        // The null token is consumed with skipValue so the reader stays in step with the stream,
        // and null is returned.
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }

        // Otherwise a fresh instance is created and fromJson$5 reads its content from the stream.
        GuidelineSearchInData data = new GuidelineSearchInData();
        data.fromJson$5(this.gson, reader, this.optimizedJsonReader);
        return data;
    }
}
