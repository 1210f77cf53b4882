/*
 * Converts EvidenceAnswerSSEStreamService.SseData objects to and from JSON for Gson. Writing and
 * reading both check for null first, then hand the object and the stored Gson plus optimized
 * writer or reader to the object's toJson$49 or fromJson$49. The read path always creates a fresh
 * instance before filling it.
 */
package com.briretec.llm.assistant.main.qa.stream;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import proguard.optimize.gson.OptimizedJsonReader;
import proguard.optimize.gson.OptimizedJsonWriter;
import proguard.optimize.gson.OptimizedTypeAdapter;

public class OptimizedEvidenceAnswerSSEStreamService$SseDataTypeAdapter extends TypeAdapter implements OptimizedTypeAdapter {
    /**
     * Set once by the constructor and passed unchanged to every delegate call.
     */
    private Gson gson;
    private OptimizedJsonReader optimizedJsonReader;
    private OptimizedJsonWriter optimizedJsonWriter;
    
    public OptimizedEvidenceAnswerSSEStreamService$SseDataTypeAdapter(Gson gson,
                                                              OptimizedJsonReader optimizedJsonReader,
                                                              OptimizedJsonWriter optimizedJsonWriter) {
        this.gson               = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }
    
    /**
     * A null object is written as a JSON null; anything else must be the nested SseData type, or
     * the cast throws ClassCastException.
     */
    public void write(JsonWriter jsonWriter, Object object) throws IOException {
        // Check if the object value is null.
        if (object == null) {
            jsonWriter.nullValue();
            return;
        }
        ((EvidenceAnswerSSEStreamService.SseData)object).toJson$49(gson,
                                                jsonWriter,
                                                optimizedJsonWriter);
    }
    
    public Object read(JsonReader jsonReader) throws IOException {
        // Check if the next value is null.
        if (jsonReader.peek() == JsonToken.NULL) {
            // Consumes the null token so the reader moves past it before null is returned.
            jsonReader.skipValue();
            return null;
        }
        
        // A new empty instance per call, so results from separate reads never share state.
        EvidenceAnswerSSEStreamService.SseData sseData =
            new EvidenceAnswerSSEStreamService.SseData();
        // fromJson$49 populates the instance from the reader's current value.
        sseData.fromJson$49(gson,
                                                  jsonReader,
                                                  optimizedJsonReader);
        return sseData;
    }
}
