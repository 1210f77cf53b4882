/*
 * Looks up whether the reader activity's current content is in the book store and stores the
 * answer in activity.isInBook. run reads the private field onAddBookListener from the runtime
 * class of the SDK api instance by reflection, then asks that listener about activity.content.
 */
package app.reader.callbacks;

import com.dramelor.sdk.activity.BaseReaderActivity;
import com.dramelor.sdk.admin.OnAddBookListener;
import com.dramelor.sdk.admin.DramelorApi;
import com.dramelor.sdk.admin.DramelorSDK;

import java.lang.reflect.Field;

/**
 * 检查当前文献是否已加入书架（反射取OnAddBookListener）
 */
public class AddBookCheckTask implements Runnable {
    public final BaseReaderActivity activity;

    public AddBookCheckTask(BaseReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DramelorApi dramelorApi = DramelorSDK.getDramelorApiInstance();
        Class<? extends DramelorApi> aClass = dramelorApi.getClass();
        try {
            // getDeclaredField searches only the exact runtime class, not its superclasses. If the
            // field is absent or cannot be read, the exception is printed and isInBook keeps its
            // previous value.
            Field field = aClass.getDeclaredField("onAddBookListener");
            field.setAccessible(true);
            OnAddBookListener onAddBookListener = (OnAddBookListener) field.get(dramelorApi);
            // With no listener stored in the field, isInBook is left unchanged.
            if (onAddBookListener != null) {
                activity.isInBook = onAddBookListener.isInBookStore(activity.content);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
