/*
 * Adapter for lists of AHDXListItemData that creates and binds DX card views for item types in the
 * DX range. Every card it creates reports this adapter's engine identifier.
 */
package com.briretec.ahdxcontainer;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.briretec.ahdxcontainer.card.AHDXBaseCardView;
import com.briretec.client.view.recyclerview.AHBaseViewHolder;
import com.briretec.client.view.recyclerview.adapter.AHBaseTypeAdapter;

import java.util.List;

public class AHDXSimpleAdapter<T extends AHDXListItemData> extends AHBaseTypeAdapter<T> {
    private final String dxEngineID;

    public AHDXSimpleAdapter(List<T> data, String dxEngineID) {
        super(data);
        this.dxEngineID = dxEngineID;
    }

    @Override
    public int getViewType(int position) {
        // A null item reports type 0, which lies outside the DX range.
        T itemData = getItem(position);
        if (itemData != null) {
            return itemData.getItemType();
        }
        return 0;
    }

    @Override
    public AHBaseViewHolder onCreate(@NonNull ViewGroup parent, int viewType) {
        if (AHDXAdapterViewTypeProvider.isDXItemType(viewType)) {
            // The anonymous subclass captures dxEngineID, so each card reports the engine chosen
            // for this adapter.
            return new AHBaseViewHolder(new AHDXBaseCardView(parent.getContext()) {
                @Override
                public String getEngineIdentifier() {
                    return dxEngineID;
                }
            });
        }
        // Types outside the DX range get no holder from this adapter.
        return null;
    }

    @Override
    public void onBind(@NonNull AHBaseViewHolder holder, int position, @NonNull T data) {
        // Uses the same range test as onCreate, so the cast matches the card views created there.
        if (AHDXAdapterViewTypeProvider.isDXItemType(getViewType(position))) {
            ((AHDXBaseCardView) holder.itemView).bindData(data.dXTemplateItem, data.rawJsonObj);
        }
    }
}
