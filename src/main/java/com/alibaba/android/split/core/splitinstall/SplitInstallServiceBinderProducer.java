/*
 * Adapts a raw IBinder from the bound install service into its IInterface through
 * SplitInstallServiceStub.asInterface; the shared INSTANCE holds no state, so one object can be
 * reused for each binding.
 */
package com.alibaba.android.split.core.splitinstall;

import android.os.IBinder;
import android.os.IInterface;

import com.alibaba.android.split.core.internal.BinderCreator;
import com.alibaba.android.split.core.internal.SplitInstallServiceStub;

final class SplitInstallServiceBinderProducer implements BinderCreator {
    static final BinderCreator INSTANCE = new SplitInstallServiceBinderProducer();

    public SplitInstallServiceBinderProducer() {
    }

    @Override
    public final IInterface createBinder(IBinder binder) {
        return SplitInstallServiceStub.asInterface(binder);
    }
}
