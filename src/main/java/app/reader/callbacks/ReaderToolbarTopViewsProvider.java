/*
 * Supplies the views for the reader's top toolbar, chosen by the activity's type field. The first,
 * second and third views are fixed when the provider is built, while addBookView and zanView are
 * read from the activity on each call.
 */
package app.reader.callbacks;

import android.view.View;

import com.dramelor.sdk.activity.BaseReaderActivity;
import com.dramelor.sdk.view.Zh_HtmlToorBar_Top_LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ReaderToolbarTopViewsProvider implements Zh_HtmlToorBar_Top_LinearLayout.GetViewList {
    public final BaseReaderActivity activity;
    public final View firstView;
    public final View secondView;
    public final View thirdView;

    public ReaderToolbarTopViewsProvider(BaseReaderActivity activity, View firstView, View secondView, View thirdView) {
        this.activity = activity;
        this.firstView = firstView;
        this.secondView = secondView;
        this.thirdView = thirdView;
    }

    @Override
    public List<View> getListView() {
        // A new list is built on every call, and the type is read at call time, so a change of
        // type takes effect on the next call.
        List<View> arrayList = new ArrayList<>();
        // Types 0 and 1 give first, addBookView, second. Type 3 gives first, second. Type 2 gives third,
        // zanView, addBookView, second.
        if (activity.type == 0 || activity.type == 1) {
            arrayList.add(firstView);
            arrayList.add(activity.addBookView);
            arrayList.add(secondView);
        } else if (activity.type == 3) {
            arrayList.add(firstView);
            arrayList.add(secondView);
        } else if (activity.type == 2) {
            arrayList.add(thirdView);
            arrayList.add(activity.zanView);
            arrayList.add(activity.addBookView);
            arrayList.add(secondView);
        }
        // Any type other than 0 to 3 gives an empty list, so the top bar shows none of these
        // views.
        return arrayList;

    }
}
