/*
 * Converts UserInfoCheckInData objects to and from JSON for Gson by delegating the field-level
 * work to the object's toJson$55 and fromJson$55 methods. The Gson instance and the optimized
 * reader and writer given at construction are passed to those calls. Null is handled here in both
 * directions, so the delegates only see real objects.
 */
package com.briretec.llm.assistant.main.network.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import proguard.optimize.gson.OptimizedJsonReader;
import proguard.optimize.gson.OptimizedJsonWriter;
import proguard.optimize.gson.OptimizedTypeAdapter;

public class OptimizedUserInfoCheckInDataTypeAdapter extends TypeAdapter implements OptimizedTypeAdapter {
    private Gson gson;
    private OptimizedJsonReader optimizedJsonReader;
    private OptimizedJsonWriter optimizedJsonWriter;
    
    public OptimizedUserInfoCheckInDataTypeAdapter(Gson gson,
                                                              OptimizedJsonReader optimizedJsonReader,
                                                              OptimizedJsonWriter optimizedJsonWriter) {
        this.gson               = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }
    
    /**
     * The argument is typed Object because the adapter is raw; anything other than null or
     * UserInfoCheckInData throws ClassCastException at the cast.
     */
    public void write(JsonWriter jsonWriter, Object object) throws IOException {
        // Check if the object value is null.
        if (object == null) {
            jsonWriter.nullValue();
            return;
        }
        ((UserInfoCheckInData)object).toJson$55(gson,
                                                jsonWriter,
                                                optimizedJsonWriter);
    }
    
    public Object read(JsonReader jsonReader) throws IOException {
        // Check if the next value is null.
        if (jsonReader.peek() == JsonToken.NULL) {
            // Skipping the null token advances the reader, so the caller can continue with the
            // next value or member.
            jsonReader.skipValue();
            return null;
        }
        
        // Built with the no-arg constructor before any JSON is read; fromJson$55 then fills it
        // from the reader.
        UserInfoCheckInData userInfoCheckInData =
            new UserInfoCheckInData();
        userInfoCheckInData.fromJson$55(gson,
                                                  jsonReader,
                                                  optimizedJsonReader);
        return userInfoCheckInData;
    }
}
