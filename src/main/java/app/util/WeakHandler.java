package app.util;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that holds its owner (an activity, a context) weakly, so pending messages
 * do not keep a closed screen alive.
 */
public class WeakHandler<T> extends Handler {

    private final WeakReference<T> reference;

    public WeakHandler(T object) {
        super(Looper.getMainLooper());
        reference = new WeakReference<>(object);
    }

    public T getObject() {
        return reference.get();
    }
}
