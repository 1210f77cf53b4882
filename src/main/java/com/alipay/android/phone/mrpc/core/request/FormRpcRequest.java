/*
 * Builds the body of an RPC call as a URL-encoded form. The fields are the operation type, the
 * numeric request id, the request data as JSON and, when set, the extra parameter as JSON. Any
 * failure while serializing or encoding is rethrown as an RpcException with code 9.
 */
package com.alipay.android.phone.mrpc.core.request;

import com.alipay.android.phone.mrpc.core.RpcException;
import com.alipay.sdk.encoding.json.JsonSerializer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public final class FormRpcRequest extends BaseRpcRequest {
    public int requestId;
    public Object extParam;

    public FormRpcRequest(int requestId, String operationType, Object requestData) {
        super(operationType, requestData);
        this.requestId = requestId;
    }

    @Override
    public final void setExtParam(Object extParam) {
        this.extParam = extParam;
    }

    @Override
    public final byte[] buildBody() {
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The extParam pair is sent only when a value was set, and it comes first in the form.
            if (this.extParam != null) {
                params.add(new BasicNameValuePair("extParam", JsonSerializer.toJson(this.extParam)));
            }
            params.add(new BasicNameValuePair("operationType", operationType));
            params.add(new BasicNameValuePair("id", "" + requestId));
            // Null request data is sent as an empty JSON array, not left out.
            if (requestData == null) {
                params.add(new BasicNameValuePair("requestData", "[]"));
            } else {
                params.add(new BasicNameValuePair("requestData", JsonSerializer.toJson(requestData)));
            }
            // Each name and value is percent-encoded as UTF-8 and the pairs are joined with '&'.
            // The resulting string is plain ASCII, so the byte conversion does not depend on the
            // charset.
            String formattedString = URLEncodedUtils.format(params, "utf-8");
            return formattedString.getBytes();
        } catch (Exception e) {
            // The message carries the request data's toString and the cause's message.
            throw new RpcException(9, "request  =" + requestData + ":" + (e == null ? "" : e.getMessage()), e);
        }
    }
}
