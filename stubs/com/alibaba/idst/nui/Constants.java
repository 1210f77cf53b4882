// Stand-in for the Alibaba Cloud NUI speech SDK (native, a device's engine): its constants.
package com.alibaba.idst.nui;

public final class Constants {
    private Constants() {
    }

    public enum AudioState { STATE_OPEN, STATE_PAUSE, STATE_CLOSE }

    public enum NuiEvent {
        EVENT_TRANSCRIBER_STARTED, EVENT_TRANSCRIBER_COMPLETE, EVENT_SENTENCE_END,
        EVENT_ASR_PARTIAL_RESULT, EVENT_ASR_ERROR, EVENT_MIC_ERROR
    }

    public enum NuiVprEvent { }

    public enum LogLevel { LOG_LEVEL_INFO }

    public enum VadMode { TYPE_P2T }
}
