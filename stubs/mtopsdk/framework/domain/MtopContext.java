// Stand-in for the mtop gateway SDK's request context (outside): one exchange's request and response.
package mtopsdk.framework.domain;

import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.network.domain.Request;
import mtopsdk.network.domain.Response;

public class MtopContext {
    public MtopRequest mtopRequest;
    public MtopResponse mtopResponse;
    public Request networkRequest;
    public Response networkResponse;
}
