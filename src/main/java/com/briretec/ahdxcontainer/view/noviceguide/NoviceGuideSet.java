package com.briretec.ahdxcontainer.view.noviceguide;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows a page's onboarding masks one after another: each button moves on to the next, and "skip
 * all" ends the set.
 */
public class NoviceGuideSet {

    private final List<NoviceGuideView> guides = new ArrayList<>();
    private MaskInfo maskInfo;
    private Map<String, String> extUtParaMap;

    public void addGuide(List<NoviceGuideView> list) {
        if (list != null) {
            guides.addAll(list);
        }
    }

    public void setMaskInfo(MaskInfo maskInfo) {
        this.maskInfo = maskInfo;
    }

    public void setExtUtParaMap(Map<String, String> extUtParaMap) {
        this.extUtParaMap = extUtParaMap;
    }

    public void show() {
        showAt(0);
    }

    private void showAt(int index) {
        if (index >= guides.size()) {
            return;
        }
        NoviceGuideView guide = guides.get(index);
        guide.setDismissCallBack(isSkipAll -> {
            if (!isSkipAll) {
                showAt(index + 1);
            }
        });
        guide.show();
    }
}
