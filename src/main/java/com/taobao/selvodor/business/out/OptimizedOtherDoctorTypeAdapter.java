/*
 * Handles JSON conversion for OtherDoctor by delegating field work to the object's toJson$34 and
 * fromJson$34 methods. The constructor captures a Gson instance, a reader helper and a writer
 * helper. Writing passes the Gson instance and the writer helper on, and reading passes the Gson
 * instance and the reader helper on. A null object and a JSON null are mapped to each other
 * without creating or touching an OtherDoctor.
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

public class OptimizedOtherDoctorTypeAdapter extends TypeAdapter implements f {

    private Gson gson;
    private b_2  optimizedJsonReader;
    private d    optimizedJsonWriter;

    public OptimizedOtherDoctorTypeAdapter(Gson   gson,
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

        // The raw TypeAdapter hands over an Object, so anything other than an OtherDoctor fails at
        // this cast.
        OtherDoctor otherDoctor = (OtherDoctor) object;
        otherDoctor.toJson$34(gson, jsonWriter, optimizedJsonWriter);
    }

    public Object read(JsonReader jsonReader) throws IOException {
        // Only a literal JSON null short-circuits; every other token, including a non-object one,
        // goes on to fromJson$34.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.skipValue();
            return null;
        }

        OtherDoctor otherDoctor = new OtherDoctor();
        otherDoctor.fromJson$34(gson, jsonReader, optimizedJsonReader);
        return otherDoctor;
    }
}
