// Stand-in for the ARUP uploader SDK (com.uploader.export, outside): a finished upload.
package com.uploader.export;

public interface ITaskResult {
    String getBizResult();

    String getFileUrl();
}
