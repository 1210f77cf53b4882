/*
 * Encodes a download task's lifecycle as a transition check. canTransferToState decides by the
 * target state, and the three running states (STARTED, RECEIVING and RETRYING) gate new workers
 * and retries. PENDING is never a valid target, so a task cannot return to it.
 */
package com.uc.browser.download.downloader.impl;

/** The states of a UcDownloadTask and the moves allowed between them. */
public enum DownloadTaskState {
    PENDING,
    STARTED,
    RECEIVING,
    RETRYING,
    TO_PAUSE,
    PAUSE,
    SUCCESS,
    FAILED;

    private boolean isRunning() {
        return this == STARTED || this == RECEIVING || this == RETRYING;
    }

    public static boolean canTransferToState(DownloadTaskState from, DownloadTaskState to) {
        switch (to) {
            case STARTED:
                // A paused or failed task may start again, for example FAILED to STARTED, but
                // SUCCESS may not.
                return from == PENDING || from == PAUSE || from == FAILED;
            case RECEIVING:
                return from == STARTED || from == RETRYING;
            case RETRYING:
            case TO_PAUSE:
                return from.isRunning();
            case PAUSE:
                // TO_PAUSE can settle into PAUSE, SUCCESS or FAILED, but it cannot move back to a
                // running state.
                return from.isRunning() || from == TO_PAUSE;
            case SUCCESS:
            case FAILED:
                return from.isRunning() || from == TO_PAUSE;
            default:
                return false;
        }
    }

    public static boolean isStateCanCreateNewWorker(DownloadTaskState state) {
        return state.isRunning();
    }

    public static boolean isStateCanDoWorkerRetry(DownloadTaskState state) {
        return state.isRunning();
    }
}
