package core.sdk.app.http.json;

import com.google.gson.Gson;

import core.sdk.app.http.json.reflect.TypeToken;

/**
 * JSON text to and from objects (the reader keeps its filter choices this way), over Gson.
 */
public class JsonHelper {

    private final Gson gson = new Gson();

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    public <T> T fromJson(String json, TypeToken<T> typeToken) {
        return gson.fromJson(json, typeToken.getType());
    }
}
