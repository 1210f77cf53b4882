/*
 * Single-method factory: an implementer builds and returns a View for the given Context.
 */
package com.briretec.ahdxcontainer.api;

import android.content.Context;
import android.view.View;

public interface IViewProvider {
    View createView(Context parent);
}
