package com.briretec.client.view.recyclerview;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class AHBaseViewHolder extends RecyclerView.ViewHolder {
    public AHBaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
