// Stand-in for OkGo's GetRequest (com.lzy.net:okgo, not served by Maven Central): parameters go into the query.
package com.lzy.okgo.request;

import java.util.Map;

public class GetRequest<T> extends Request<T, GetRequest<T>> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request.Builder build() {
        okhttp3.HttpUrl.Builder builder = urlBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.addQueryParameter(param.getKey(), param.getValue());
        }
        return new okhttp3.Request.Builder().url(builder.build()).get();
    }
}
