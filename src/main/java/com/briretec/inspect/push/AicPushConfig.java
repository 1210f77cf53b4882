/*
 * Supplies the theme and layout resources that the inherited third-party push boot activity
 * configuration uses.
 */
package com.briretec.inspect.push;

import com.briretec.im.push.ThirdPushBootActivityConfig;
import com.briretec.llm.assistant.R;

public class AicPushConfig extends ThirdPushBootActivityConfig {

    @Override
    public int getTheme() {
        return R.style.jk_launch_bg;
    }

    @Override
    public int getLayout() {
        return R.layout.selvodor_third_push_boot;
    }

}
