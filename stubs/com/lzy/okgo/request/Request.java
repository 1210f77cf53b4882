// Stand-in for OkGo's Request (com.lzy.net:okgo, not served by Maven Central): URL, parameters and tag of one call, run on OkHttp.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;

public abstract class Request<T, R extends Request<T, R>> {
    protected final String url;
    protected final Map<String, String> params = new LinkedHashMap<>();
    protected Object tag;

    protected Request(String url) {
        this.url = url;
    }

    /**
     * isReplace is ignored, so a key keeps only its last value; in OkGo, passing false keeps every
     * value given for the key.
     */
    @SuppressWarnings("unchecked")
    public R params(String key, String value, boolean... isReplace) {
        if (value != null) {
            params.put(key, value);
        }
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    protected HttpUrl.Builder urlBuilder() {
        HttpUrl parsed = HttpUrl.parse(OkGo.resolve(url));
        if (parsed == null) {
            throw new IllegalArgumentException("bad url " + url);
        }
        return parsed.newBuilder();
    }

    protected abstract okhttp3.Request.Builder build();

    public <C> void execute(final Callback<C> callback) {
        final okhttp3.Request.Builder builder;
        try {
            builder = build();
        } catch (RuntimeException e) {
            deliver(callback, Response.<C>error(e, -1), false);
            return;
        }
        for (Map.Entry<String, String> header : OkGo.getInstance().getCommonHeaders().headersMap.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        Call call = OkGo.getInstance().getOkHttpClient().newCall(builder.build());
        OkGo.getInstance().remember(tag, call);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, Response.<C>error(e, -1), false);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    // Any non-2xx code is an error here, while OkGo errors only on 404 and codes
                    // of 500 and up and hands other codes, such as 401, to convertResponse.
                    if (!response.isSuccessful()) {
                        deliver(callback, Response.<C>error(new IOException("HTTP " + response.code()), response.code()), false);
                        return;
                    }
                    C body = callback.convertResponse(response);
                    deliver(callback, Response.success(body, response.code()), true);
                } catch (Throwable e) {
                    deliver(callback, Response.<C>error(e, response.code()), false);
                } finally {
                    response.close();
                }
            }
        });
    }

    private <C> void deliver(final Callback<C> callback, final Response<C> response, final boolean success) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            }
        });
    }
}
