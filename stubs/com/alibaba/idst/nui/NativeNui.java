// Stand-in for the Alibaba Cloud NUI speech SDK (NativeNui, native, a device's engine): a dialog asks
// the app to open its recorder, pulls 40 ms frames from it, reports their level and hands them to the
// speech service stand-in, whose text comes back as partial results and one sentence end. A push-to-talk
// dialog (the only mode the app asks for) runs until the app stops it.
package com.alibaba.idst.nui;

import com.briretec.server.SpeechService;

import org.json.JSONObject;

public class NativeNui {
    private static final int FRAME_BYTES = 1280;
    private static final int SILENT_FRAMES_TO_END = 50;

    private INativeNuiCallback callback;
    private volatile boolean stopping;
    private Thread dialog;

    public int initialize(INativeNuiCallback callback, String params, Constants.LogLevel level, boolean saveLog) {
        this.callback = callback;
        return 0;
    }

    public int setParams(String params) {
        return callback == null ? 240001 : 0;
    }

    public synchronized int startDialog(Constants.VadMode mode, String params) {
        if (callback == null) return 240001;
        if (dialog != null && dialog.isAlive()) return 240050;
        stopping = false;
        INativeNuiCallback cb = callback;
        dialog = new Thread(() -> runDialog(cb), "nui-dialog");
        dialog.start();
        return 0;
    }

    private void runDialog(INativeNuiCallback cb) {
        SpeechService.Session session = new SpeechService.Session();
        cb.onNuiEventCallback(Constants.NuiEvent.EVENT_TRANSCRIBER_STARTED, 0, 0, null, null);
        cb.onNuiAudioStateChanged(Constants.AudioState.STATE_OPEN);
        String shown = "";
        int silent = 0;
        byte[] frame = new byte[FRAME_BYTES];
        while (!stopping && silent < SILENT_FRAMES_TO_END) {
            int n = cb.onNuiNeedAudioData(frame, FRAME_BYTES);
            if (n <= 0) {
                silent++;
                sleep();
                continue;
            }
            silent = 0;
            session.feed(frame, n);
            cb.onNuiAudioRMSChanged(SpeechService.rmsDb(frame, n));
            String text = session.text();
            if (!text.equals(shown)) {
                shown = text;
                cb.onNuiEventCallback(Constants.NuiEvent.EVENT_ASR_PARTIAL_RESULT, 0, 0, null, result(text, false));
            }
        }
        cb.onNuiEventCallback(Constants.NuiEvent.EVENT_SENTENCE_END, 0, 0, null, result(session.text(), true));
        cb.onNuiEventCallback(Constants.NuiEvent.EVENT_TRANSCRIBER_COMPLETE, 0, 0, null, null);
        cb.onNuiAudioStateChanged(Constants.AudioState.STATE_CLOSE);
    }

    private static void sleep() {
        try {
            Thread.sleep(40);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static AsrResult result(String text, boolean end) {
        try {
            JSONObject sentence = new JSONObject().put("text", text).put("sentence_end", end);
            return new AsrResult(new JSONObject()
                    .put("header", new JSONObject().put("event", end ? "sentence-end" : "result-generated"))
                    .put("payload", new JSONObject().put("output", new JSONObject().put("sentence", sentence)))
                    .toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public int stopDialog() {
        stopping = true;
        return 0;
    }

    public int release() {
        stopping = true;
        callback = null;
        return 0;
    }
}
