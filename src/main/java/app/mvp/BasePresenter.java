/*
 * Base presenter that holds its view only through a weak reference and builds a new model on each
 * attach; getView returns null before attach, after detach, or once the view is collected.
 */
package app.mvp;

import java.lang.ref.WeakReference;

public abstract class BasePresenter<V extends IView, M extends BaseModel> implements IPresenter<V> {
    public M model;
    public WeakReference<V> viewRef;

    public void attachView(V view) {
        viewRef = new WeakReference<V>(view);
        model = getModel();
    }

    public void detachView() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }

    public V getView()
    {
        if(viewRef!=null){
            return viewRef.get();
        }
        return null;
    }

    public abstract M getModel();
}
