// Stand-in for the Volcengine SpeechEngine SDK (native, a device's engine): with the recorder as data
// source, start (1000) records 16 kHz mono PCM through android.media.AudioRecord on a worker thread,
// reports its level (1600) and hands it to the speech service stand-in, whose text comes back as
// partial (1201) and final (1204) results; finish talking (1100) ends with the final result, stop
// (1001/2001) ends without it; until one of them the session goes on, and the directive returns once it has ended;
// with asr_rec_path set, what the session recorded is kept there as rec_<time>.wav (16-bit mono PCM, RIFF/WAVE
// header); the engine reports started (1001) and stopped (1002).
package com.bytedance.speech.speechengine;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.briretec.server.SpeechService;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class SpeechEngine {
    public interface SpeechListener {
        void onSpeechMessage(int type, byte[] data, int len);
    }

    private static final int FRAME_BYTES = 1280;
    private final Map<String, Object> options = new HashMap<>();
    private SpeechListener listener;
    private volatile int ending; // 0 running, 1 finish talking, 2 stop
    private Thread worker;

    public long createEngine() {
        return 1L;
    }

    public void setContext(Context context) {
    }

    public void setOptionString(String key, String value) {
        options.put(key, value);
    }

    public void setOptionInt(String key, int value) {
        options.put(key, value);
    }

    public void setOptionBoolean(String key, boolean value) {
        options.put(key, value);
    }

    public int initEngine() {
        return options.get("appid") == null || options.get("token") == null ? -700 : 0;
    }

    public void setListener(SpeechListener listener) {
        this.listener = listener;
    }

    public synchronized int sendDirective(int directive, String data) {
        if (directive == 1000) {
            if (worker != null && worker.isAlive()) return -1;
            ending = 0;
            worker = new Thread(this::record, "speech-engine");
            worker.start();
        } else if (directive == 1100) {
            ending = Math.max(ending, 1);
            awaitEnd();
        } else if (directive == 1001 || directive == 2001) {
            ending = 2;
            awaitEnd();
        }
        return 0;
    }

    /** The session has ended (its recording kept) when a directive that ends it returns. */
    private void awaitEnd() {
        Thread w = worker;
        if (w == null || w == Thread.currentThread()) return;
        try {
            w.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void destroyEngine() {
        ending = 2;
        listener = null;
    }

    private void record() {
        int rate = options.get("sample_rate") instanceof Integer ? (Integer) options.get("sample_rate") : 16000;
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, FRAME_BYTES * 4);
        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            send(1003, "{\"err_code\":-1,\"err_msg\":\"recorder unavailable\"}");
            return;
        }
        recorder.startRecording();
        send(1001, "");
        SpeechService.Session session = new SpeechService.Session();
        ByteArrayOutputStream heard = new ByteArrayOutputStream();
        String shown = "";
        byte[] frame = new byte[FRAME_BYTES];
        while (ending == 0) {
            int n = recorder.read(frame, 0, FRAME_BYTES);
            if (n <= 0) {
                try {
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    break;
                }
                continue;
            }
            session.feed(frame, n);
            heard.write(frame, 0, n);
            if (Boolean.TRUE.equals(options.get("enable_get_volume"))) {
                send(1600, String.valueOf(Math.round((SpeechService.rmsDb(frame, n) + 80) * 1.25f)));
            }
            String text = session.text();
            if (!text.equals(shown)) {
                shown = text;
                send(1201, result(text));
            }
        }
        recorder.stop();
        recorder.release();
        keep(heard.toByteArray(), rate);
        if (ending < 2) send(1204, result(session.text()));
        send(1002, "");
    }

    private void keep(byte[] pcm, int rate) {
        Object dir = options.get("asr_rec_path");
        if (dir == null) return;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + pcm.length)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(pcm.length);
        File file = new File(dir.toString(), "rec_" + System.currentTimeMillis() + ".wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(pcm);
        } catch (IOException e) {
            Log.w("SpeechEngine", "recording not kept: " + file, e);
        }
    }

    private static String result(String text) {
        try {
            return new JSONObject().put("result", new JSONObject().put("text", text)).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void send(int type, String message) {
        SpeechListener l = listener;
        if (l == null) return;
        byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
        l.onSpeechMessage(type, bytes, bytes.length);
    }
}
