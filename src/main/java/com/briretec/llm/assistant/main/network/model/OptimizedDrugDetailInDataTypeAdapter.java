/*
 * Gson adapter that converts `DrugDetailInData` to and from JSON. It handles JSON null itself and
 * hands all field work to the object's own `toJson$14` and `fromJson$14` methods. Those calls
 * receive the shared `Gson` along with the reader and writer helpers supplied at construction.
 */
package com.briretec.llm.assistant.main.network.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import proguard.optimize.gson.b_2;
import proguard.optimize.gson.d;
import proguard.optimize.gson.f;

/**
 * 优化的Gson TypeAdapter类。
 *
 * @see DrugDetailInData
 */
public class OptimizedDrugDetailInDataTypeAdapter
extends    TypeAdapter
implements f
{
    private Gson                  gson;
    private b_2 optimizedJsonReader;
    private d optimizedJsonWriter;


    public OptimizedDrugDetailInDataTypeAdapter(Gson gson,
                                                b_2        optimizedJsonReader,
                                                d optimizedJsonWriter)
    {
        this.gson                 = gson;
        this.optimizedJsonReader  = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }


    // Implementations for TypeAdapter.

    @Override
    public void write(JsonWriter jsonWriter, Object object) throws IOException
    {
        if (object == null)
        {
            // A null object is written as JSON null and the object's serializer is never reached.
            jsonWriter.nullValue();
            return;
        }

        // Any object other than `DrugDetailInData` makes this cast throw `ClassCastException`.
        DrugDetailInData usDrugDetailInData = (DrugDetailInData)object;
        usDrugDetailInData.toJson$14(gson, jsonWriter, optimizedJsonWriter);
    }


    @Override
    public Object read(JsonReader jsonReader) throws IOException
    {
        // Handle null values.
        if (jsonReader.peek() == JsonToken.NULL)
        {
            // Skipping consumes the null token so the reader is positioned at the next value
            // before null is returned.
            jsonReader.skipValue();
            return null;
        }

        // A fresh instance is filled in place from the reader's current object.
        DrugDetailInData usDrugDetailInData = new DrugDetailInData();
        usDrugDetailInData.fromJson$14(gson, jsonReader, optimizedJsonReader);
        return usDrugDetailInData;
    }
}
