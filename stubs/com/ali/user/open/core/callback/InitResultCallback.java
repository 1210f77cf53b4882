// Stand-in for the UCC member SDK's init callback (outside).
package com.ali.user.open.core.callback;

public interface InitResultCallback {
    void onSuccess();

    void onFailure(int code, String message);
}
