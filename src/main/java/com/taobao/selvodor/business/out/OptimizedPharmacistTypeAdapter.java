/*
 * Serves as Gson's TypeAdapter for Pharmacist, forwarding writing to toJson$15 and reading to
 * fromJson$15 on the Pharmacist itself. The Gson instance is shared by both directions, while the
 * reader and writer helpers given at construction each serve one direction. Null is resolved here,
 * so Pharmacist's methods never see a null object or a JSON null token.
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

public class OptimizedPharmacistTypeAdapter extends TypeAdapter implements f {

    private Gson gson;
    private b_2  optimizedJsonReader;
    private d    optimizedJsonWriter;

    public OptimizedPharmacistTypeAdapter(Gson   gson,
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

        // The value must be a Pharmacist, since the raw signature allows any Object through to
        // this cast.
        Pharmacist pharmacist = (Pharmacist) object;
        pharmacist.toJson$15(gson, jsonWriter, optimizedJsonWriter);
    }

    public Object read(JsonReader jsonReader) throws IOException {
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.skipValue();
            return null;
        }

        // The freshly constructed Pharmacist is populated by fromJson$15 from the reader's current
        // value and returned as-is.
        Pharmacist pharmacist = new Pharmacist();
        pharmacist.fromJson$15(gson, jsonReader, optimizedJsonReader);
        return pharmacist;
    }
}
