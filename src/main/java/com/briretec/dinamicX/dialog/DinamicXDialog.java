/*
 * Shows views rendered by DinamicX inside a dialog with a transparent, title-less window. The
 * constructor inflates a container layout through init. Each addView call then resolves a template
 * through AlihDinamicXManager, creates a root view with the engine, renders the JSON data into it
 * and appends the result to that container. The dialog keeps the context it was built with until
 * dismiss clears it; after that, addView uses the dialog's own context instead.
 */
package com.briretec.dinamicX.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.briretec.dinamicX.AlihDinamicXManager;
import com.briretec.dinamicX.R;
import com.taobao.android.dinamicx.DXRootView;
import com.taobao.android.dinamicx.DinamicXEngine;
import com.taobao.android.dinamicx.template.download.DXTemplateItem;

public class DinamicXDialog extends Dialog {
    private ViewGroup rootView;
    private Context mContext;
    public DinamicXDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window == null){
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(cancelable);
        init(context);
    }

    private int getLayout(){
        return R.layout.alih_dinamicx_dialog;
    }

    /**
     * Each call appends one more rendered child, so repeated calls stack views in call order. A
     * null engine, or a template the manager cannot fetch, leaves the dialog unchanged.
     */
    public void addView(DinamicXEngine engine,DXTemplateItem item, JSONObject data){
        if (engine == null){
            return;
        }
        DXTemplateItem templateItem = AlihDinamicXManager.getInstance().fetchTemplate(engine,item);
        if (templateItem == null){
            return;
        }
        // Once dismiss has cleared mContext, getContext supplies the context used to create the
        // view.
        Context context = mContext != null ? mContext : getContext();
        DXRootView result = (DXRootView) engine.createView(context,templateItem).result;
        View child = (View) engine.renderTemplate(result,data).result;
        rootView.addView(child);
    }

    @Override
    public void dismiss() {
        // The dialog is dismissed before the stored context is dropped.
        super.dismiss();
        if (mContext != null){
            mContext = null;
        }
    }

    public void init(Context context){
        // The layout is inflated with a null parent, so its root gets no parent layout params
        // before setContentView attaches it.
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(getLayout(),null);
        setContentView(rootView);
    }
}
