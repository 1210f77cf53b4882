/*
 * Connects Gson's TypeAdapter contract to CollectionHistoryInData's own toJson$7 and fromJson$7
 * methods, so the data object writes and reads its fields itself. The constructor keeps a Gson
 * instance plus a reader helper and a writer helper. write passes the Gson instance and the writer
 * helper on, and read passes the Gson instance and the reader helper on. JSON null and Java null
 * map to each other before the data class is reached.
 */
package com.taobao.selvodor.business.in;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import proguard.optimize.gson.b_2;
import proguard.optimize.gson.d;
import proguard.optimize.gson.f;

public class OptimizedCollectionHistoryInDataTypeAdapter extends TypeAdapter implements f {

    private Gson gson;
    private b_2 optimizedJsonReader;
    private d   optimizedJsonWriter;

    public OptimizedCollectionHistoryInDataTypeAdapter(Gson   gson,
                                                       b_2   optimizedJsonReader,
                                                       d     optimizedJsonWriter) {
        this.gson                = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }

    /**
     * The adapter extends the raw TypeAdapter, so the value arrives as Object and must be a
     * CollectionHistoryInData, or the cast throws ClassCastException.
     */
    public void write(JsonWriter jsonWriter, Object object) throws IOException {
        if (object == null)
        {
            jsonWriter.nullValue();
            return;
        }

        CollectionHistoryInData collectionHistoryInData = (CollectionHistoryInData) object;
        collectionHistoryInData.toJson$7(gson, jsonWriter, optimizedJsonWriter);
    }

    public Object read(JsonReader jsonReader) throws IOException {
        // The NULL token has to be consumed with skipValue; returning without it would leave the
        // reader positioned on the null for the next read.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.skipValue();
            return null;
        }

        CollectionHistoryInData collectionHistoryInData = new CollectionHistoryInData();
        collectionHistoryInData.fromJson$7(gson, jsonReader, optimizedJsonReader);
        return collectionHistoryInData;
    }
}
