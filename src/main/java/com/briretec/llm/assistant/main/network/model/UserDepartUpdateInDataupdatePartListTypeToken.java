/*
 * Captures List<String> as a runtime Type for Gson, which erasure would otherwise lose.
 */
package com.briretec.llm.assistant.main.network.model;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class UserDepartUpdateInDataupdatePartListTypeToken extends TypeToken<List<String>> {
    public UserDepartUpdateInDataupdatePartListTypeToken() {
        // Nothing to do.
    }

}
