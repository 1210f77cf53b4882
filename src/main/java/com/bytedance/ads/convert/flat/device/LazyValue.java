/*
 * Holds a value that a subclass's create builds on first use. Double-checked locking on the
 * instance makes concurrent callers share one result.
 */
package com.bytedance.ads.convert.flat.device;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class LazyValue<T> {
    public final AtomicBoolean initialized = new AtomicBoolean(false);
    public volatile        T    value;

    /**
     * The params reach create only on the first call, and later arguments are ignored.
     */
    public final T get(Object... params) {
        if (!initialized.get() && value == null) {
            synchronized (LazyValue.this) {
                if (!initialized.get() && value == null) {
                    // create value
                    value = create(params);
                    initialized.set(true);
                }
            }
        }
        return value;
    }

    public abstract T create(Object... params);
}
