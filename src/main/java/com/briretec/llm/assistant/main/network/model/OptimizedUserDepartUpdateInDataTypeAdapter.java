/*
 * Converts UserDepartUpdateInData objects to and from JSON for Gson, handing the per-field work to
 * the object's own toJson$31 and fromJson$31 methods. Both directions pass along the Gson instance
 * and the matching optimized reader or writer that the constructor stored. A JSON null maps to a
 * Java null and back, so neither delegate is ever called for null.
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

public class OptimizedUserDepartUpdateInDataTypeAdapter extends TypeAdapter implements OptimizedTypeAdapter {
    /**
     * Set once by the constructor and passed unchanged to every delegate call.
     */
    private Gson gson;
    private OptimizedJsonReader optimizedJsonReader;
    private OptimizedJsonWriter optimizedJsonWriter;
    
    public OptimizedUserDepartUpdateInDataTypeAdapter(Gson gson,
                                                              OptimizedJsonReader optimizedJsonReader,
                                                              OptimizedJsonWriter optimizedJsonWriter) {
        this.gson               = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }
    
    /**
     * Any non-null argument that is not a UserDepartUpdateInData fails the cast with a
     * ClassCastException.
     */
    public void write(JsonWriter jsonWriter, Object object) throws IOException {
        // Check if the object value is null.
        if (object == null) {
            jsonWriter.nullValue();
            return;
        }
        ((UserDepartUpdateInData)object).toJson$31(gson,
                                                jsonWriter,
                                                optimizedJsonWriter);
    }
    
    public Object read(JsonReader jsonReader) throws IOException {
        // Check if the next value is null.
        if (jsonReader.peek() == JsonToken.NULL) {
            // Consumes the null token so the reader moves past it; otherwise the enclosing read
            // would meet the same null again.
            jsonReader.skipValue();
            return null;
        }
        
        UserDepartUpdateInData userDepartUpdateInData =
            new UserDepartUpdateInData();
        // The fresh instance is filled in place, so the object returned below is the one
        // fromJson$31 populated.
        userDepartUpdateInData.fromJson$31(gson,
                                                  jsonReader,
                                                  optimizedJsonReader);
        return userDepartUpdateInData;
    }
}
