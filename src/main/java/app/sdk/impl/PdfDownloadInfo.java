/*
 * Describes the download of a content item's PDF. The zip name and directories match the
 * full-package variant, but the file names come from the last segment of the content's PDF path.
 * Type 2 marks this variant.
 */
package app.sdk.impl;

import app.util.ContentUtils;

import com.dramelor.sdk.entry.Content;
import com.dramelor.sdk.inter.ILoadFileInterface;

public class PdfDownloadInfo implements ILoadFileInterface.InfoDownLoad {
    public Content mContent;

    public PdfDownloadInfo(Content content) {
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
        return ContentUtils.getContentDir(mContent.getContent_id());
    }

    @Override
    public String getUnPassFile() {
        String[] patho = mContent.getArt_pdf_path().split("/");
        // Takes the file name after the last slash and swaps ".pdf" for ".zip"; for example,
        // "a/b/x.pdf" becomes "x.zip" in the content directory. A path without a slash uses the
        // whole string.
        return getZipedFullPath() + "/" + patho[patho.length - 1].replace(".pdf", ".zip");
    }

    @Override
    public String getPassedFile() {
        String[] patho = mContent.getArt_pdf_path().split("/");
        // The unpacked result keeps the original PDF file name.
        return getZipedFullPath() + "/" + patho[patho.length - 1];
    }

    @Override
    public boolean getIsNeedCode() {
        return true;
    }

    @Override
    public int getType() {
        // The full-package variant reports 0 here and the trial variant reports the content's own
        // type.
        return 2;
    }
}
