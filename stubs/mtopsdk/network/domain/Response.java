// Stand-in for the mtop gateway SDK's network response (outside): the request it answers and its headers.
package mtopsdk.network.domain;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pairs the answered request with its header lists, both set through a chained builder.
 */
public class Response {
    public final Request request;
    public final Map<String, List<String>> headers;

    private Response(Builder builder) {
        request = builder.request;
        headers = builder.headers;
    }

    public static class Builder {
        private Request request;
        private Map<String, List<String>> headers = new HashMap<>();

        public Builder request(Request request) {
            this.request = request;
            return this;
        }

        public Builder headers(Map<String, List<String>> headers) {
            this.headers = headers;
            return this;
        }

        public Response build() {
            return new Response(this);
        }
    }
}
