package common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts for the reader's screens, under the names its files call.
 */
public class ToastUtil {

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String msg) {
        show(context, msg);
    }
}
