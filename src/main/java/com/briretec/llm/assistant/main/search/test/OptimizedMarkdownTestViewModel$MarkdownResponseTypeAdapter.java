/*
 * Converts MarkdownTestViewModel.MarkdownResponse objects to and from JSON for Gson. The adapter
 * handles only null and object creation, then delegates field work to the response's toJson$47 and
 * fromJson$47, passing the Gson instance and optimized reader or writer held since construction.
 * Read and write must use the same delegate pair so output reads back.
 */
package com.briretec.llm.assistant.main.search.test;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import proguard.optimize.gson.OptimizedJsonReader;
import proguard.optimize.gson.OptimizedJsonWriter;
import proguard.optimize.gson.OptimizedTypeAdapter;

public class OptimizedMarkdownTestViewModel$MarkdownResponseTypeAdapter extends TypeAdapter implements OptimizedTypeAdapter {
    /**
     * Set once by the constructor; the adapter never changes them afterwards.
     */
    private Gson gson;
    private OptimizedJsonReader optimizedJsonReader;
    private OptimizedJsonWriter optimizedJsonWriter;
    
    public OptimizedMarkdownTestViewModel$MarkdownResponseTypeAdapter(Gson gson,
                                                              OptimizedJsonReader optimizedJsonReader,
                                                              OptimizedJsonWriter optimizedJsonWriter) {
        this.gson               = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }
    
    /**
     * The raw TypeAdapter signature takes Object, so a wrong type surfaces as ClassCastException
     * at the cast.
     */
    public void write(JsonWriter jsonWriter, Object object) throws IOException {
        // Check if the object value is null.
        if (object == null) {
            jsonWriter.nullValue();
            return;
        }
        ((MarkdownTestViewModel.MarkdownResponse)object).toJson$47(gson,
                                                jsonWriter,
                                                optimizedJsonWriter);
    }
    
    public Object read(JsonReader jsonReader) throws IOException {
        // Check if the next value is null.
        if (jsonReader.peek() == JsonToken.NULL) {
            // Consumes the null token so the reader advances to the following value before null is
            // returned.
            jsonReader.skipValue();
            return null;
        }
        
        // A fresh MarkdownResponse from the no-arg constructor, filled in place by fromJson$47.
        MarkdownTestViewModel.MarkdownResponse markdownResponse =
            new MarkdownTestViewModel.MarkdownResponse();
        markdownResponse.fromJson$47(gson,
                                                  jsonReader,
                                                  optimizedJsonReader);
        return markdownResponse;
    }
}
