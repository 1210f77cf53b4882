// Stand-in for SecurityGuard (outside security SDK): its one-time initializer.
package com.alibaba.wireless.security.open.initialize;

import android.content.Context;

import com.alibaba.wireless.security.open.SecException;

public interface IInitializeComponent {
    boolean initialize(Context context) throws SecException;
}
