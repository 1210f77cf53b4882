/*
 * Converts instances of this package's own Date class, not java.util.Date, since no Date is
 * imported, to and from JSON. Null becomes a JSON null and back; otherwise the work is delegated
 * to the object's toJson$42 and fromJson$42 with the stored Gson and optimized reader or writer.
 */
package com.briretec.llm.assistant.main.search.recycerview;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import proguard.optimize.gson.OptimizedJsonReader;
import proguard.optimize.gson.OptimizedJsonWriter;
import proguard.optimize.gson.OptimizedTypeAdapter;

public class OptimizedDateTypeAdapter extends TypeAdapter implements OptimizedTypeAdapter {
    private Gson gson;
    private OptimizedJsonReader optimizedJsonReader;
    private OptimizedJsonWriter optimizedJsonWriter;
    
    public OptimizedDateTypeAdapter(Gson gson,
                                                              OptimizedJsonReader optimizedJsonReader,
                                                              OptimizedJsonWriter optimizedJsonWriter) {
        this.gson               = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }
    
    /**
     * The cast targets the same-package Date, so passing a java.util.Date here would throw
     * ClassCastException.
     */
    public void write(JsonWriter jsonWriter, Object object) throws IOException {
        // Check if the object value is null.
        if (object == null) {
            jsonWriter.nullValue();
            return;
        }
        ((Date)object).toJson$42(gson,
                                                jsonWriter,
                                                optimizedJsonWriter);
    }
    
    public Object read(JsonReader jsonReader) throws IOException {
        // Check if the next value is null.
        if (jsonReader.peek() == JsonToken.NULL) {
            // Advances past the null token so the surrounding read continues from the next value.
            jsonReader.skipValue();
            return null;
        }
        
        // Created through the no-arg constructor, then filled by fromJson$42 below.
        Date date =
            new Date();
        date.fromJson$42(gson,
                                                  jsonReader,
                                                  optimizedJsonReader);
        return date;
    }
}
