// Stand-in for the mtop gateway SDK's network request (outside): its URL and headers.
package mtopsdk.network.domain;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds a URL and headers, set through a chained builder and passed on unchanged.
 */
public class Request {
    public final String url;
    public final Map<String, String> headers;

    private Request(Builder builder) {
        url = builder.url;
        headers = builder.headers;
    }

    public static class Builder {
        private String url;
        private Map<String, String> headers = new HashMap<>();

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder headers(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
