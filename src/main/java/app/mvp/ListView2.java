/*
 * View contract for a paged list: full redraw, end of data and failure.
 */
package app.mvp;

import java.util.List;

/**
 这里的方法，是这个view的行为
 */
public interface ListView2<T> extends IView {
    public void showList(List<T> list, int TotalCount);
    public void showNoMore();
    public void showError();
}
