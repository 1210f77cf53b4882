// Stand-in for ARouter's IProvider: a service reached by route path or by its interface.
package com.alibaba.android.arouter.facade.template;

import android.content.Context;

public interface IProvider {
    void init(Context context);
}
