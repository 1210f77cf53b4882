/*
 * Turns a permission-check response into a numeric access type, which is stored on the Content and
 * also passed to the PermissionListener. The type depends on the outcome and on whether the
 * content's template string contains article_html_content.html. Success gives 0 for such templates
 * and 2 otherwise. Code -1102 gives 1 or 3 by the same test. Every other failure gives -1, with a
 * message from DramelorApiImpl.translateCode.
 */
package app.sdk.impl;

import app.callback.HttpCallback;

import com.lzy.okgo.model.Response;
import com.dramelor.sdk.admin.PermissionListener;
import com.dramelor.sdk.entry.Content;
import com.dramelor.sdk.entry.Permission;

public class PermissionCallback extends HttpCallback<Permission> {
    public final Content content;
    public final PermissionListener listener;
    public final DramelorApiImpl api;

    public PermissionCallback(DramelorApiImpl api, PermissionListener listener, Content content) {
        this.api = api;
        this.listener = listener;
        this.content = content;
    }

    @Override
    public void onError(String errorMsg) {
        if (listener != null) {
            // The type is set only when a listener is present, so with no listener the Content
            // keeps its previous type.
            content.setType(-1);
            listener.onCheckPermission(-1, "网络请求出错！");
        }
    }

    @Override
    public void onSuccess(Response<Permission> response) {
        if (response.body() == null) {
            // A missing body goes through onError, whose fixed network-error text ignores the
            // empty message passed here.
            onError("");
            return;
        }
        if (response.body().getSuccess()) {
            if (listener != null) {
                if (content.getTpl_content().contains("article_html_content.html")) {
                    content.setType(0);
                    listener.onCheckPermission(0, "");
                }else {
                    content.setType(2);
                    listener.onCheckPermission(2, "");
                }
            }
        } else if (response.body() != null && response.body().getCode().equals("-1102")) {
            if (listener != null){
                if (content.getTpl_content().contains("article_html_content.html")){
                    content.setType(1);
                    listener.onCheckPermission(1, "");
                }else {
                    content.setType(3);
                    listener.onCheckPermission(3, "");
                }
            }
        } else {
            if (listener != null) {
                content.setType(-1);
                listener.onCheckPermission(-1, DramelorApiImpl.translateCode(api, "" + response.body().getCode()));
            }
        }
    }
}
