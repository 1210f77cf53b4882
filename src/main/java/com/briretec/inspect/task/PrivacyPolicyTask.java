/*
 * Boot step added only while the privacy policy has not been agreed to. It shows the policy check
 * on the top activity and reports success only from the agree callback.
 */
package com.briretec.inspect.task;

import android.app.Activity;

import com.briretec.boottask.Task;
import com.briretec.client.global.PageStack;
import com.briretec.inspect.privacy.PrivacyPolicyCheckUtils;
import com.taobao.mobile.dipei.JKApplicationLike;

public class PrivacyPolicyTask extends Task {

    public PrivacyPolicyTask(int priority) {
        super(priority, "PrivacyPolicyTask");
        setAsyn();
    }

    @Override
    public boolean judgeAdd() {
        return !PrivacyPolicyCheckUtils.getInstance().isAlreadyAgreePrivacyPolicy();
    }

    private void continueInit() {
        JKApplicationLike.onAgreePrivacyPolicy(true);
        PrivacyPolicyCheckUtils.getInstance().destroy();
    }

    @Override
    public void run() {
        Activity activity = PageStack.getInstance().getTopActivity();
        PrivacyPolicyCheckUtils instance = PrivacyPolicyCheckUtils.getInstance();
        instance.setActivity(activity);
        // The callback is set before checkPrivacyPolicy is called. On agreement it tells the
        // application, destroys the checker, then calls notifySucceed. In the shown code this is
        // the only place the task reports success.
        instance.setAgreeCallback(new Runnable() {
            @Override
            public void run() {
                continueInit();
                notifySucceed();
            }
        });
        instance.checkPrivacyPolicy();
    }
}
