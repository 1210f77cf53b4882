/*
 * Plugs UserInfoCheckOutData into Gson by wrapping its own toJson$9 and fromJson$9 methods in a
 * TypeAdapter. The constructor fixes three collaborators: a Gson instance used in both directions,
 * a reader helper used only when reading, and a writer helper used only when writing. Both read
 * and write first handle null themselves, so the data class only deals with real values. Reading
 * always yields a new instance rather than updating an existing one.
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

public class OptimizedUserInfoCheckOutDataTypeAdapter extends TypeAdapter implements f {

    private Gson gson;
    private b_2  optimizedJsonReader;
    private d    optimizedJsonWriter;

    public OptimizedUserInfoCheckOutDataTypeAdapter(Gson   gson,
                                                    b_2    optimizedJsonReader,
                                                    d      optimizedJsonWriter) {
        this.gson                = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }

    /**
     * For example, a null field value writes JSON null, while a non-null value is cast and then
     * writes its own fields through toJson$9.
     */
    public void write(JsonWriter jsonWriter, Object object) throws IOException {
        if (object == null)
        {
            jsonWriter.nullValue();
            return;
        }

        UserInfoCheckOutData userInfoCheckOutData = (UserInfoCheckOutData) object;
        userInfoCheckOutData.toJson$9(gson, jsonWriter, optimizedJsonWriter);
    }

    public Object read(JsonReader jsonReader) throws IOException {
        // Consuming the null token with skipValue keeps the reader aligned, so the next field or
        // element is read from the right position.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.skipValue();
            return null;
        }

        UserInfoCheckOutData userInfoCheckOutData = new UserInfoCheckOutData();
        userInfoCheckOutData.fromJson$9(gson, jsonReader, optimizedJsonReader);
        return userInfoCheckOutData;
    }
}
