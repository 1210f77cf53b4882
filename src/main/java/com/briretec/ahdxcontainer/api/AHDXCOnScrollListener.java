/*
 * Scroll callback base class whose three methods are all empty, so a subclass overrides only the
 * events it needs; onScrolled also passes a current count alongside the offsets.
 */
package com.briretec.ahdxcontainer.api;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class AHDXCOnScrollListener {

    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
    }

    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy, int currentCount) {
    }

    public void onReset() {
    }
}
