/*
 * Searches the direct children of a view group for a DinamicX widget tree that holds a node with a
 * given user id, and returns the live view behind that node. Each child's widget node is read from
 * its view tag. When the found node's weak view reference is missing or already cleared, the view
 * of the node's reference node is tried instead. The first child that yields a live view wins. The
 * result is null on missing input, when nothing matches, or after a caught exception.
 */
package com.briretec.ahdxcontainer.view.sticky;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.android.dinamicx.log.DXLog;
import com.taobao.android.dinamicx.widget.DXWidgetNode;

import java.lang.ref.Reference;

/**
 * ahdx sticky view tool kit
 */
public class AHDxWidgetUtils {
    private static final String TAG = "AHStickUtils";

    public static View findHostViewByUserId(ViewGroup viewGroup,String uid){
        View view = null;
        if(viewGroup == null || TextUtils.isEmpty(uid)){
            return null;
        }
        try {
            for(int i = 0;i < viewGroup.getChildCount();i++){
                View child = viewGroup.getChildAt(i);
                Object tag = child.getTag(DXWidgetNode.TAG_WIDGET_NODE);
                if(tag == null){
                    continue;
                }
                if(tag instanceof DXWidgetNode){
                    DXWidgetNode node = ((DXWidgetNode) tag).queryWidgetNodeByUserId(uid);
                    if(node != null){
                        Reference<View> wrView = node.getWRView();
                        // A reference that exists but was cleared by garbage collection is treated
                        // like a missing one, so both cases fall back to the reference node.
                        if(wrView == null || wrView.get() == null){
                            DXWidgetNode referenceNode = node.getReferenceNode();
                            if(referenceNode != null){
                                wrView = referenceNode.getWRView();
                            }
                        }
                        if(wrView != null && wrView.get() != null){
                            return wrView.get();
                        }
                    }
                }
            }
        }catch (Exception e){
            DXLog.e(TAG,"findHostViewByUserId error: "+e.getMessage());
        }
        return view;
    }
}
