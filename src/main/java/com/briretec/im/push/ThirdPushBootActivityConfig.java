/*
 * Supplies the click screen's theme resource and a layout id of 0, meaning no custom layout.
 */
package com.briretec.im.push;

import com.briretec.client.notice.R;

public class ThirdPushBootActivityConfig {

    public int getTheme() {
        return R.style.ExportedActivityTransparent;
    }

    public int getLayout() {
        return 0;
    }
}
