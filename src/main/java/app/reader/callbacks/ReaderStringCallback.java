/*
 * String request callback whose success and error handlers are both empty. The response body and
 * any failure are discarded without reaching the activity.
 */
package app.reader.callbacks;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.dramelor.sdk.activity.BaseReaderActivity;

/**
 * 字符串请求回调（成功与失败均不做处理）
 */
public class ReaderStringCallback extends StringCallback {
    public final BaseReaderActivity activity;

    public ReaderStringCallback(BaseReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Response<String> response) {
    }

    @Override
    public void onError(Response<String> response) {
    }
}
