/*
 * Describes the download of a content item's full package: where the zip is fetched, where it is
 * saved, where it is unpacked, and which files are read before and after the code step. Every path
 * is derived from the content id through ContentUtils, so a content with id 42 gets zip name
 * "42.zip" and the file "42_s.html" inside the content's directory.
 */
package app.sdk.impl;

import app.util.ContentUtils;

import com.dramelor.sdk.entry.Content;
import com.dramelor.sdk.inter.ILoadFileInterface;

public class DownloadInfo implements ILoadFileInterface.InfoDownLoad {
    public Content mContent;

    public DownloadInfo(Content content) {
        mContent = content;
    }

    @Override
    public Content getContent() {
        return mContent;
    }

    @Override
    public String getDownLoadUrl() {
        return "http://sdk.example/app/resource/down";
    }

    @Override
    public String getZipName() {
        return mContent.getContent_id() + ".zip";
    }

    @Override
    public String getZipPath() {
        return ContentUtils.getZipDir();
    }

    @Override
    public String getZipedFullPath() {
        // getUnPassFile and getPassedFile both build on this directory, so changing it moves both
        // files.
        return ContentUtils.getContentDir(mContent.getContent_id());
    }

    @Override
    public String getUnPassFile() {
        return getZipedFullPath() + "/" + mContent.getContent_id()
                + "_s.html";
    }

    @Override
    public String getPassedFile() {
        return getZipedFullPath() + "/dncrypt.html";
    }

    @Override
    public boolean getIsNeedCode() {
        return true;
    }

    @Override
    public int getType() {
        // Type 0 here, against 2 in the PDF variant and the content's own type in the trial
        // variant.
        return 0;
    }
}
