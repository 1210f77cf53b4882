/*
 * Converts QaSearchOutData to and from JSON for Gson. A null object is written as JSON null, and a
 * null token is read back as null. Any other value is handed to the object's own toJson$58 or
 * fromJson$58 method, along with the stored Gson and the matching reader or writer helper from the
 * constructor.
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

public class OptimizedQaSearchOutDataTypeAdapter extends TypeAdapter implements f {
    private Gson gson;
    private b_2 optimizedJsonReader;
    private d optimizedJsonWriter;

    public OptimizedQaSearchOutDataTypeAdapter(Gson gson, b_2 optimizedJsonReader, d optimizedJsonWriter) {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }

    @Override
    public void write(JsonWriter out, Object object) throws IOException {
        if (object == null) {
            out.nullValue();
            return;
        }

        // The adapter is raw and accepts any Object, so passing anything other than
        // QaSearchOutData fails here with a ClassCastException.
        QaSearchOutData value = (QaSearchOutData)object;
        value.toJson$58(this.gson, out, this.optimizedJsonWriter);
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            // Consuming the null token moves the reader past it, so the next read does not see the
            // same null again.
            in.skipValue();
            return null;
        }

        // A new instance is filled in place by fromJson$58 and then returned.
        QaSearchOutData value = new QaSearchOutData();
        value.fromJson$58(this.gson, in, this.optimizedJsonReader);
        return value;
    }
}
