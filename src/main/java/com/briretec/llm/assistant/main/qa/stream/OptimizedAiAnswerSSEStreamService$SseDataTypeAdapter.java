/*
 * Converts AiAnswerSSEStreamService.SseData objects to and from JSON for Gson, delegating field
 * handling to the object's toJson$69 and fromJson$69 methods. The adapter itself only handles null
 * and instance creation, and it passes the stored Gson and optimized reader or writer through to
 * those calls.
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

public class OptimizedAiAnswerSSEStreamService$SseDataTypeAdapter extends TypeAdapter implements OptimizedTypeAdapter {
    /**
     * These three references are fixed at construction and reused by every read and write.
     */
    private Gson gson;
    private OptimizedJsonReader optimizedJsonReader;
    private OptimizedJsonWriter optimizedJsonWriter;
    
    public OptimizedAiAnswerSSEStreamService$SseDataTypeAdapter(Gson gson,
                                                              OptimizedJsonReader optimizedJsonReader,
                                                              OptimizedJsonWriter optimizedJsonWriter) {
        this.gson               = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }
    
    /**
     * Casts to the nested SseData type; passing any other non-null object throws
     * ClassCastException.
     */
    public void write(JsonWriter jsonWriter, Object object) throws IOException {
        // Check if the object value is null.
        if (object == null) {
            jsonWriter.nullValue();
            return;
        }
        ((AiAnswerSSEStreamService.SseData)object).toJson$69(gson,
                                                jsonWriter,
                                                optimizedJsonWriter);
    }
    
    public Object read(JsonReader jsonReader) throws IOException {
        // Check if the next value is null.
        if (jsonReader.peek() == JsonToken.NULL) {
            // Consumes the null token so the reader is positioned after it; returning without this
            // would leave it to be read again.
            jsonReader.skipValue();
            return null;
        }
        
        // Needs an accessible no-arg constructor on the nested SseData type.
        AiAnswerSSEStreamService.SseData sseData =
            new AiAnswerSSEStreamService.SseData();
        // fromJson$69 fills the instance from the reader, and that same instance is returned.
        sseData.fromJson$69(gson,
                                                  jsonReader,
                                                  optimizedJsonReader);
        return sseData;
    }
}
