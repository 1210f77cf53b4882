/*
 * Runnable that turns a MaskInfo into on-screen guides. For each valid item it looks up the
 * visible DX host view in the RecyclerView by the item's userId. It builds a NoviceGuideView
 * focused on that view and tags it with the shared mask info, tracking map and scene type. Items
 * whose view is not on screen are skipped. The collected views go into one NoviceGuideSet, and the
 * show callback fires before that set is shown.
 */
package com.briretec.ahdxcontainer.view.noviceguide;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.briretec.ahdxcontainer.utils.AHDxViewUtils;
import com.briretec.dinamicX.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoviceGuideRunner
implements Runnable {
    private Activity activity;
    private Map<String, String> extUtParaMap;
    private MaskInfo maskInfo;
    private RecyclerView recyclerView;
    private String sceneType;
    private INoviceGuideShowCallBack showCallBack;

    public NoviceGuideRunner(MaskInfo maskInfo, Activity activity, RecyclerView recyclerView, Map<String, String> extUtParaMap, String sceneType, INoviceGuideShowCallBack showCallBack) {
        this.extUtParaMap = new HashMap<String, String>();
        this.maskInfo = maskInfo;
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.extUtParaMap = extUtParaMap;
        this.sceneType = sceneType;
        this.showCallBack = showCallBack;
    }

    private void showMask(MaskInfo info) {
        // With no items nothing is shown and the callback is not called.
        if (info == null || info.list == null || info.list.size() == 0) {
            return;
        }
        List<MaskItemData> list = info.list;
        ArrayList<NoviceGuideView> guideViews = new ArrayList<NoviceGuideView>();
        for (MaskItemData maskItemData : list) {
            if (!NoviceGuideUtils.isValidMaskItem(maskItemData)) continue;
            View hostView = AHDxViewUtils.getVisibleDxHostView(this.recyclerView, maskItemData.userId);
            if (hostView == null) continue;
            // Radius is converted from dp to pixels here; skip-all comes from the whole mask info,
            // not from the item.
            NoviceGuideView noviceGuideView = new NoviceGuideView.Builder(this.activity).focusView(hostView).setRadius(ScreenUtils.dp2px(maskItemData.radius)).setRelyActivity(this.activity).setTips(maskItemData.tips).setBtnText(maskItemData.btnText).setShowSkipAll(info.showSkipAll).build();
            noviceGuideView.setCurMaskData(maskItemData);
            noviceGuideView.setMaskInfo(info);
            noviceGuideView.setExtUtParaMap(this.extUtParaMap);
            noviceGuideView.setSceneType(this.sceneType);
            guideViews.add(noviceGuideView);
        }
        // The set is built only if at least one host view was found, so items that are all off
        // screen produce no guide and no callback.
        if (guideViews.size() > 0) {
            NoviceGuideSet guideSet = new NoviceGuideSet();
            guideSet.addGuide(guideViews);
            guideSet.setMaskInfo(info);
            guideSet.setExtUtParaMap(this.extUtParaMap);
            if (this.showCallBack != null) {
                this.showCallBack.shown();
            }
            guideSet.show();
        }
    }

    @Override
    public void run() {
        this.showMask(this.maskInfo);
    }
}
