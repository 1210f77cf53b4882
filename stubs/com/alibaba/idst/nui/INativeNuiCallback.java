// Stand-in for the Alibaba Cloud NUI speech SDK: the callbacks it makes to the app.
package com.alibaba.idst.nui;

public interface INativeNuiCallback {
    void onNuiAudioStateChanged(Constants.AudioState state);

    void onNuiEventCallback(Constants.NuiEvent event, int resultCode, int arg2, KwsResult kwsResult, AsrResult asrResult);

    int onNuiNeedAudioData(byte[] buffer, int len);

    void onNuiAudioRMSChanged(float vol);

    void onNuiVprEventCallback(Constants.NuiVprEvent event);

    void onNuiLogTrackCallback(Constants.LogLevel level, String log);
}
