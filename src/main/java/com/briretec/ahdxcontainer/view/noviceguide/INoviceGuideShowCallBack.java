/*
 * Callback that NoviceGuideRunner calls just before it shows a non-empty guide set.
 */
package com.briretec.ahdxcontainer.view.noviceguide;

public interface INoviceGuideShowCallBack {
    void shown();
}
