/*
 * Lets Gson serialize and deserialize MedicalStudent by delegating to the class's own toJson$46
 * and fromJson$46 methods. The three constructor arguments are stored once and reused on every
 * call. The Gson instance goes to both directions, the writer helper only to writing and the
 * reader helper only to reading. Null is handled here, so the MedicalStudent methods are only
 * called with a real object or a non-null JSON value.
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

public class OptimizedMedicalStudentTypeAdapter extends TypeAdapter implements f {

    private Gson gson;
    private b_2  optimizedJsonReader;
    private d    optimizedJsonWriter;

    public OptimizedMedicalStudentTypeAdapter(Gson   gson,
                                              b_2    optimizedJsonReader,
                                              d      optimizedJsonWriter) {
        this.gson                = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }

    /**
     * A null value becomes a JSON null, and any non-null value must be a MedicalStudent because of
     * the cast.
     */
    public void write(JsonWriter jsonWriter, Object object) throws IOException {
        if (object == null)
        {
            jsonWriter.nullValue();
            return;
        }

        MedicalStudent medicalStudent = (MedicalStudent) object;
        medicalStudent.toJson$46(gson, jsonWriter, optimizedJsonWriter);
    }

    public Object read(JsonReader jsonReader) throws IOException {
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.skipValue();
            return null;
        }

        // A new instance is filled in place by fromJson$46, which also advances the reader past
        // the consumed value, and that instance is returned.
        MedicalStudent medicalStudent = new MedicalStudent();
        medicalStudent.fromJson$46(gson, jsonReader, optimizedJsonReader);
        return medicalStudent;
    }
}
