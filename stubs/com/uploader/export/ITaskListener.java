// Stand-in for the ARUP uploader SDK (com.uploader.export, outside): an upload's events.
package com.uploader.export;

public interface ITaskListener {
    void onStart(IUploaderTask task);

    void onProgress(IUploaderTask task, int progress);

    void onWait(IUploaderTask task);

    void onResume(IUploaderTask task);

    void onPause(IUploaderTask task);

    void onCancel(IUploaderTask task);

    void onSuccess(IUploaderTask task, ITaskResult result);

    void onFailure(IUploaderTask task, TaskError error);
}
