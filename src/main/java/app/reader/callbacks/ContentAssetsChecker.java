/*
 * Makes sure the stylesheet and two scripts that content pages need are present in the content zip
 * directory, copying the bundled assets there when any one is missing.
 */
package app.reader.callbacks;

import com.dramelor.sdk.activity.ZhBaseActvity;

import app.util.AssetCopier;
import app.util.ContentUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// 辅助类：检查内容资源
public class ContentAssetsChecker implements Runnable {
    public final ZhBaseActvity activity;

    public ContentAssetsChecker(ZhBaseActvity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        File file1 = new File(ContentUtils.getZipDir(), "mobile_content.css");
        File file2 = new File(ContentUtils.getZipDir(), "jquery-1.7.js");
        File file3 = new File(ContentUtils.getZipDir(), "css_cma_qikan_art.js");
        List<File> files = new ArrayList<>();
        files.add(file1);
        files.add(file2);
        files.add(file3);
        for (File file : files) {
            // One missing file triggers a single copy of the assets, and break stops the loop so
            // the copy is not repeated for the remaining files.
            if (!file.exists()) {
                AssetCopier.copyAssets(activity.mContext, "", ContentUtils.getZipDir());
                break;
            }
        }
    }
}
