/*
 * A single View.OnClickListener type serving several adapters: each instance holds a target, an
 * item, a position and a classId fixed when it is built. onClick switches on classId and calls the
 * matching handler, casting the target and the item to the types that handler expects. A target or
 * item that does not match its classId fails with ClassCastException only when the row is tapped.
 * The two constructors differ only in the order of the position and item parameters.
 */
package com.taobao.selvodor.adapter;

import android.view.View;

import com.briretec.llm.assistant.main.channel.recycleview.MultiChannelContentAdapter;
import com.briretec.llm.assistant.main.channel.recycleview.MultiChannelContentAdapter$addItemType$1;
import com.briretec.llm.assistant.main.knowledge.KnowledgeFolderAdapter;
import com.briretec.llm.assistant.main.network.model.KnowledgeContentItem;
import com.briretec.llm.assistant.main.network.model.MultiSearchItem;
import com.briretec.llm.assistant.main.search.recycerview.MultiSearchFooterAdapter;
import com.briretec.llm.assistant.main.search.recycerview.MultiSearchResultAdapter;
import com.briretec.llm.assistant.main.search.recycerview.MultiSearchResultAdapter$addItemType$1;
import com.chad.library.adapter4.BaseQuickAdapter;
import com.taobao.selvodor.business.out.CollectionHistoryItemData;
import com.taobao.selvodor.business.out.PptHistoryItemData;

import kotlin.jvm.functions.Function2;

// Shared click listener; classId selects which handler receives the click
public final class PptHistoryAdapter$$ExternalSyntheticLambda0 implements View.OnClickListener {
    /**
     * Values 1 to 5 have their own cases, 0 falls out of the switch to PptHistoryAdapter, and any
     * other value goes to HistoryStudyAdapter.
     */
    public final int classId;
    /**
     * This is an adapter for every classId except 2, where it is a Function2.
     */
    public final Object target;
    public final Object item;
    /**
     * Fixed at construction and never looked up again, so the handler gets the position from when
     * this listener was built.
     */
    public final int position;

    public PptHistoryAdapter$$ExternalSyntheticLambda0(BaseQuickAdapter baseQuickAdapter, Object item, int position, int classId) {
        this.classId = classId;
        this.target = baseQuickAdapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        int classId = this.classId;
        int position = this.position;
        Object item = this.item;
        Object target = this.target;
        switch (classId) {
            // Although it is written first, default runs only for unmatched ids. For example,
            // classId 6 reaches HistoryStudyAdapter and needs a HistoryStudyAdapter target.
            default: {
                HistoryStudyAdapter.dispatchItemClick((HistoryStudyAdapter)target, position, (CollectionHistoryItemData)item, view);
                return;
            }
            case 5: {
                CollectionHistoryAdapter.dispatchItemClick((CollectionHistoryAdapter)target, position, (CollectionHistoryItemData)item, view);
                return;
            }
            case 4: {
                MultiSearchResultAdapter$addItemType$1.$r8$lambda$Ce5cgdz0qmowoIJtbn5wRBekLkg((MultiSearchResultAdapter)target, (MultiSearchItem)item, position, view);
                return;
            }
            case 3: {
                MultiSearchFooterAdapter.$r8$lambda$B33KuGFF9ika1gWnqLuhHHOOtmA((MultiSearchFooterAdapter)target, (String)item, position, view);
                return;
            }
            case 2: {
                // Here the target is cast to a Function2, not an adapter.
                KnowledgeFolderAdapter.ViewHolder.$r8$lambda$2yTf9fLAZiRQ4mIAYpODTRbW3bE((Function2)target, position, (KnowledgeContentItem)item, view);
                return;
            }
            case 1: {
                MultiChannelContentAdapter$addItemType$1.$r8$lambda$nFm7XaWtuazP1rochTWynALH1lk((MultiChannelContentAdapter)target, (MultiSearchItem)item, position, view);
                return;
            }
            // Case 0 has no body, so it leaves the switch and reaches the PptHistoryAdapter call
            // below.
            case 0: 
        }
        PptHistoryAdapter.dispatchItemClick((PptHistoryAdapter)target, position, (PptHistoryItemData)item, view);
    }

    /**
     * Takes the position before the item, unlike the first constructor.
     */
    public PptHistoryAdapter$$ExternalSyntheticLambda0(Object obj, int position, Object item, int classId) {
        this.classId = classId;
        this.target = obj;
        this.position = position;
        this.item = item;
    }
}
