/*
 * Adapts Nurse to Gson's TypeAdapter by forwarding to Nurse's own toJson$70 and fromJson$70. The
 * stored Gson instance, reader helper and writer helper are fixed at construction and shared by
 * every read and write through this adapter. The adapter itself only handles null on both sides:
 * it writes a JSON null for a null Nurse and returns null for a JSON null.
 */
package com.taobao.selvodor.business.out;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import proguard.optimize.gson.b_2;
import proguard.optimize.gson.d;
import proguard.optimize.gson.f;

public class OptimizedNurseTypeAdapter extends TypeAdapter implements f {

    private Gson gson;
    private b_2  optimizedJsonReader;
    private d    optimizedJsonWriter;

    public OptimizedNurseTypeAdapter(Gson   gson,
                                     b_2    optimizedJsonReader,
                                     d      optimizedJsonWriter) {
        this.gson                = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }

    public void write(JsonWriter jsonWriter, Object object) throws IOException {
        if (object == null)
        {
            jsonWriter.nullValue();
            return;
        }

        // The cast throws ClassCastException for any non-Nurse object passed through the raw
        // TypeAdapter signature.
        Nurse nurse = (Nurse) object;
        nurse.toJson$70(gson, jsonWriter, optimizedJsonWriter);
    }

    public Object read(JsonReader jsonReader) throws IOException {
        // skipValue consumes the null so the stream stays in step with the caller's position.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.skipValue();
            return null;
        }

        Nurse nurse = new Nurse();
        nurse.fromJson$70(gson, jsonReader, optimizedJsonReader);
        return nurse;
    }
}
