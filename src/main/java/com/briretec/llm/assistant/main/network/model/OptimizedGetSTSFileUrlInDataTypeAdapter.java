/*
 * Converts GetSTSFileUrlInData to and from JSON for Gson. Only the null case is decided here, and
 * all other serialization is delegated to the model's toJson$17 and fromJson$17. The constructor's
 * three arguments are kept as fields and passed to those methods on every call.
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

public class OptimizedGetSTSFileUrlInDataTypeAdapter extends TypeAdapter implements f {

    private Gson gson;

    private b_2 optimizedJsonReader;

    private d optimizedJsonWriter;

    public OptimizedGetSTSFileUrlInDataTypeAdapter(Gson gson, b_2 optimizedJsonReader, d optimizedJsonWriter) {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }

    public void write(JsonWriter writer, Object o)
        throws IOException {
        // JSON null is emitted for a null object because toJson$17 needs an instance to be called
        // on.
        if (o == null) {
            writer.nullValue();
            return;
        }

        ((GetSTSFileUrlInData)o).toJson$17(this.gson, writer, this.optimizedJsonWriter);
    }

    public Object read(JsonReader reader)
        throws IOException {
        // skipValue consumes the null token, keeping the reader aligned for the next value, and
        // null is returned.
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }

        // For any other token a new instance is created and fromJson$17 fills it from the stream.
        GetSTSFileUrlInData data = new GetSTSFileUrlInData();
        data.fromJson$17(this.gson, reader, this.optimizedJsonReader);
        return data;
    }
}
