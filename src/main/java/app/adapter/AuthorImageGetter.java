/*
 * Resolves the image sources in HTML shown by AuthorInfoAdapter to files under the content
 * directory of that adapter's author, and scales each image to 12dp tall while keeping its aspect
 * ratio.
 */
package app.adapter;

import android.graphics.drawable.Drawable;
import android.text.Html;

import app.util.ContentUtils;
import common.util.DensityUtil;

public class AuthorImageGetter implements Html.ImageGetter {
    public final AuthorInfoAdapter adapter;

    public AuthorImageGetter(AuthorInfoAdapter authorInfoAdapter) {
        this.adapter=authorInfoAdapter;
    }

    @Override
    public Drawable getDrawable(String source) {
        // For example, source "a.png" becomes getContentDir(author id) + "/a.png"; the source is
        // used as a path relative to that directory.
        String author_path= ContentUtils.getContentDir(adapter.author.getId())+"/"+source;
        Drawable drawable=Drawable.createFromPath(author_path);
        if(drawable!=null){
            //以下是根据字体大小设置图片大小
            int fontSize= DensityUtil.dipToPx(adapter.mContext,12f);
            // Width is fontSize * width / height, computed in integers; for example, a 36px font
            // and a 100x50 image give bounds of 72x36.
            drawable.setBounds(0,0,fontSize*drawable.getMinimumWidth()/drawable.getMinimumHeight(),fontSize);
        }
        // When the file cannot be decoded, null is returned and Html renders no image.
        return drawable;
    }


}
