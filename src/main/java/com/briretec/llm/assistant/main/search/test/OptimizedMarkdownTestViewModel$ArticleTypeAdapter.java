/*
 * Converts MarkdownTestViewModel.Article objects to and from JSON for Gson. Null is handled here
 * in both directions; every real object goes to the Article's own toJson$45 or fromJson$45, which
 * receive the Gson instance and the optimized writer or reader stored by the constructor.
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

public class OptimizedMarkdownTestViewModel$ArticleTypeAdapter extends TypeAdapter implements OptimizedTypeAdapter {
    /**
     * Fixed at construction and reused by every read and write of this adapter.
     */
    private Gson gson;
    private OptimizedJsonReader optimizedJsonReader;
    private OptimizedJsonWriter optimizedJsonWriter;
    
    public OptimizedMarkdownTestViewModel$ArticleTypeAdapter(Gson gson,
                                                              OptimizedJsonReader optimizedJsonReader,
                                                              OptimizedJsonWriter optimizedJsonWriter) {
        this.gson               = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }
    
    /**
     * Any non-null value that is not a MarkdownTestViewModel.Article fails the cast with
     * ClassCastException.
     */
    public void write(JsonWriter jsonWriter, Object object) throws IOException {
        // Check if the object value is null.
        if (object == null) {
            jsonWriter.nullValue();
            return;
        }
        ((MarkdownTestViewModel.Article)object).toJson$45(gson,
                                                jsonWriter,
                                                optimizedJsonWriter);
    }
    
    public Object read(JsonReader jsonReader) throws IOException {
        // Check if the next value is null.
        if (jsonReader.peek() == JsonToken.NULL) {
            // Consumes the null so the reader's position moves past it; without this the next read
            // would still see it.
            jsonReader.skipValue();
            return null;
        }
        
        // Each read builds a new Article, which fromJson$45 fills from the reader before it is
        // returned.
        MarkdownTestViewModel.Article article =
            new MarkdownTestViewModel.Article();
        article.fromJson$45(gson,
                                                  jsonReader,
                                                  optimizedJsonReader);
        return article;
    }
}
