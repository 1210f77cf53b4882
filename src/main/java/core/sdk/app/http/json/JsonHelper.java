package core.sdk.app.http.json;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON text to and from objects (the reader keeps its filter choices this way), over Gson.
 */
public class JsonHelper {

    private final Gson gson = new Gson();

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
