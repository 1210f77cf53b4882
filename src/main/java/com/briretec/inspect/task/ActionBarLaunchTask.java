/*
 * Boot task whose run registers an action bar factory on the shared ConfigFactory. The factory
 * builds an AiChatActionBar for whatever context it is given.
 */
package com.briretec.inspect.task;

import android.content.Context;

import com.briretec.boottask.Task;
import com.taobao.selvodor.actiobar.AiChatActionBar;
import com.taobao.selvodor.config.ConfigFactory;
import com.taobao.selvodor.config.IActionBarFactory;
import com.taobao.selvodor.view.CustomActionBar;

public class ActionBarLaunchTask extends Task {

    private static final String TAG = "ActionBarLaunchTask";

    public ActionBarLaunchTask(int priority) {
        super(priority, TAG);
    }

    @Override
    public void run() {
        // 获取 ConfigFactory 实例并注册 AIChat 的 ActionBar 工厂
        ConfigFactory.getInstance().registerActionBarFactory(new IActionBarFactory() {
            @Override
            public CustomActionBar createActionBar(Context context) {
                // A new bar is created on each call; nothing is cached or shared between contexts.
                return new AiChatActionBar(context);
            }
        });
    }
}
