/*
 * Converts IllnessSearchInData to and from JSON for Gson. Null is handled here, and non-null
 * values are written by toJson$4 and read by fromJson$4 on the model. The three constructor
 * arguments are stored as fields and forwarded unchanged on each call.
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

public class OptimizedIllnessSearchInDataTypeAdapter extends TypeAdapter implements f {

    private Gson gson;

    private b_2 optimizedJsonReader;

    private d optimizedJsonWriter;

    public OptimizedIllnessSearchInDataTypeAdapter(Gson gson, b_2 optimizedJsonReader, d optimizedJsonWriter) {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }

    public void write(JsonWriter writer, Object o)
        throws IOException {
        // Writing JSON null for a null object avoids calling toJson$4 on null.
        if (o == null) {
            writer.nullValue();
            return;
        }

        ((IllnessSearchInData)o).toJson$4(this.gson, writer, this.optimizedJsonWriter);
    }

    public Object read(JsonReader reader)
        throws IOException {
        // skipValue moves the reader past the null token before null is returned, so the next read
        // starts at the following value.
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }

        // A new instance is created for each non-null value and filled by fromJson$4 from the
        // reader.
        IllnessSearchInData data = new IllnessSearchInData();
        data.fromJson$4(this.gson, reader, this.optimizedJsonReader);
        return data;
    }
}
