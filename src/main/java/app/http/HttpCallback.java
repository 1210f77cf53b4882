package app.http;

import com.google.gson.Gson;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Reads a JSON answer into the type the subclass names (HttpCallback&lt;Permission&gt; and so on);
 * a failed call or unreadable body goes to onError with its message.
 */
public abstract class HttpCallback<T> extends AbsCallback<T> {

    public abstract void onSuccess(Response<T> response);

    public abstract void onError(String msg);

    @Override
    public void onError(Response<T> response) {
        Throwable e = response.getException();
        onError(e == null || e.getMessage() == null ? "网络请求出错！" : e.getMessage());
    }

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        String body = response.body() == null ? "" : response.body().string();
        return new Gson().fromJson(body, bodyType());
    }

    private Type bodyType() {
        Type type = getClass().getGenericSuperclass();
        while (!(type instanceof ParameterizedType)) {
            type = ((Class<?>) type).getGenericSuperclass();
        }
        return ((ParameterizedType) type).getActualTypeArguments()[0];
    }
}
