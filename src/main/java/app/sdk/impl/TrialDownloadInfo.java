/*
 * Describes the download of a content item's trial package. It uses a separate endpoint, a "_t"
 * zip name and a temporary directory, so the trial files stay apart from the full content.
 */
package app.sdk.impl;

import app.util.ContentUtils;

import com.dramelor.sdk.entry.Content;
import com.dramelor.sdk.inter.ILoadFileInterface;

public class TrialDownloadInfo implements ILoadFileInterface.InfoDownLoad {
    public Content mContent;

    public TrialDownloadInfo(Content content) {
        mContent = content;
    }

    @Override
    public Content getContent() {
        return mContent;
    }

    @Override
    public String getDownLoadUrl() {
        return "http://sdk.example/app/resource/probation";
    }

    @Override
    public String getZipName() {
        // With content id 42, the zip is "42_t.zip", so it does not clash with the full package's
        // "42.zip" in the same zip directory.
        return mContent.getContent_id() + "_t.zip";
    }

    @Override
    public String getZipPath() {
        return ContentUtils.getZipDir();
    }

    @Override
    public String getZipedFullPath() {
        // Unpacks into the content's temporary directory instead of its main one.
        return ContentUtils.getContentTempDir(mContent.getContent_id());
    }

    @Override
    public String getUnPassFile() {
        return getZipedFullPath() + "/" + mContent.getContent_id()
                + "_st.html";
    }

    @Override
    public String getPassedFile() {
        return getZipedFullPath() + "/" + mContent.getContent_id()
                + "_st.html";
    }

    @Override
    public boolean getIsNeedCode() {
        // The full and PDF variants return true here.
        return false;
    }

    @Override
    public int getType() {
        // The type comes from the content itself instead of a fixed value.
        return mContent.getType();
    }
}
