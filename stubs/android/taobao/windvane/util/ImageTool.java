// Stand-in for WindVane's image helper (outside web container SDK): a drawable from a local file path or a
// data: URL; other URLs give null (nothing is fetched).
package android.taobao.windvane.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

public class ImageTool {
    public static Drawable toDrawable(Resources resources, String url) {
        if (url == null) {
            return null;
        }
        Bitmap bitmap = null;
        if (url.startsWith("data:") && url.contains("base64,")) {
            byte[] bytes = Base64.decode(url.substring(url.indexOf("base64,") + 7), Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } else if (url.startsWith("/")) {
            bitmap = BitmapFactory.decodeFile(url);
        }
        return bitmap == null ? null : new BitmapDrawable(resources, bitmap);
    }
}
