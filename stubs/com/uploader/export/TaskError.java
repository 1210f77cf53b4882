// Stand-in for the ARUP uploader SDK (com.uploader.export, outside): why an upload failed.
package com.uploader.export;

public class TaskError {
    public String code;
    public String info;

    public TaskError(String code, String info) {
        this.code = code;
        this.info = info;
    }
}
