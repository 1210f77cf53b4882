// Stand-in for the AliImage service (outside image SDK): the loader and URL-view factory DinamicX uses.
package com.taobao.android;

import android.content.Context;
import android.view.View;

import com.taobao.phenix.intf.Phenix;

public class AliImageServiceImp {
    public AliImageInterface getAliImageInterface(Context context) {
        return new PhenixAdapter(Phenix.instance().with(context));
    }

    @SuppressWarnings("unchecked")
    public <T extends View & AliUrlImageViewInterface> T newUrlImageView(Context context) {
        return (T) new AliUrlImageView(context);
    }
}
