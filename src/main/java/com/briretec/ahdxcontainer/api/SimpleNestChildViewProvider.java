/*
 * Default IViewProvider whose createView and createLayoutParams both return null, so a subclass
 * overrides whichever it needs. The class is abstract even though it declares no abstract methods.
 */
package com.briretec.ahdxcontainer.api;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SimpleNestChildViewProvider implements IViewProvider{

    @Override
    public View createView(Context parent) {
        return null;
    }

    public RecyclerView.LayoutParams createLayoutParams(Context parent) {
        return null;
    }
}
