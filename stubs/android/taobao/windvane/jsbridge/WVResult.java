// Stand-in for WindVane's bridge result (outside web container SDK): a JSON object with a "ret" code and data.
package android.taobao.windvane.jsbridge;

import org.json.JSONException;
import org.json.JSONObject;

public class WVResult {
    public static final String SUCCESS = "HY_SUCCESS";
    public static final String FAIL = "HY_FAILED";
    public static final String NO_METHOD = "HY_NO_HANDLER";
    public static final String PARAM_ERR = "HY_PARAM_ERR";
    public static final String CLOSED = "HY_CLOSED";
    public static final WVResult RET_CLOSED = new WVResult(CLOSED);

    private JSONObject data = new JSONObject();
    private String ret = FAIL;

    public WVResult() {
    }

    public WVResult(String ret) {
        this.ret = ret;
    }

    public void setResult(String ret) {
        this.ret = ret;
    }

    public void setSuccess() {
        ret = SUCCESS;
    }

    public void addData(String key, Object value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Replaces the data with the given object. */
    public void setData(JSONObject data) {
        this.data = data == null ? new JSONObject() : data;
    }

    public String toJsonString() {
        try {
            JSONObject json = new JSONObject(data.toString());
            json.put("ret", ret);
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
