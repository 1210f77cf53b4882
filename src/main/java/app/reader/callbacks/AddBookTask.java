/*
 * Adds the open book to the shelf by calling the add-book listener held inside the SDK's API
 * object. It then posts a success task or an already-on-shelf task to the add button, so the toast
 * and the button change run on the UI thread.
 */
package app.reader.callbacks;

import android.view.View;

import com.dramelor.sdk.activity.BaseReaderActivity;
import com.dramelor.sdk.admin.OnAddBookListener;
import com.dramelor.sdk.admin.DramelorApi;
import com.dramelor.sdk.admin.DramelorSDK;

import java.lang.reflect.Field;

// 辅助类：添加到书架
public class AddBookTask implements Runnable {
    public final BaseReaderActivity activity;
    public final View addBookView;

    public AddBookTask(BaseReaderActivity activity, View view) {
        this.activity = activity;
        this.addBookView = view;
    }

    @Override
    public void run() {
        DramelorApi api = DramelorSDK.getDramelorApiInstance();
        Class<?> clazz = api.getClass();
        try {
            // The listener is read by reflection from the declared field onAddBookListener. If the
            // field is absent or inaccessible, the exception is printed and nothing else happens;
            // a null listener also does nothing.
            Field field = clazz.getDeclaredField("onAddBookListener");
            field.setAccessible(true);
            OnAddBookListener listener = (OnAddBookListener) field.get(api);
            if (listener != null) {
                if (!activity.isInBook) {
                    // Only a true result marks the book as on the shelf; false leaves isInBook
                    // unchanged and shows nothing.
                    if (listener.onAddBook(activity.content)) {
                        activity.isInBook = true;
                        addBookView.post(new AddBookSuccessTask(this));
                    }
                } else {
                    addBookView.post(new AlreadyInBookshelfTask(this));
                }
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
