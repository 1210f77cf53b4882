// Stand-in for the speech recognition services the ASR SDKs talk to (DashScope FunASR, Volcengine):
// recognises 16 kHz mono 16-bit PCM by matching it against the recordings it knows, each a class-path
// file speech/NAME.wav with its transcript speech/NAME.txt beside it. Audio it knows no recording of
// gives no text.
package com.briretec.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class SpeechService {

    private static final class Recording {
        final byte[] pcm;
        final String transcript;

        Recording(byte[] pcm, String transcript) {
            this.pcm = pcm;
            this.transcript = transcript;
        }
    }

    private static List<Recording> corpus;

    private SpeechService() {
    }

    /** One recognition: the audio heard so far and the recording it matches. */
    public static final class Session {
        private final ByteArrayOutputStream heard = new ByteArrayOutputStream();

        public synchronized void feed(byte[] pcm, int len) {
            if (len > 0) heard.write(pcm, 0, len);
        }

        private Recording match(byte[] audio) {
            if (audio.length == 0) return null;
            for (Recording r : corpus()) {
                int n = Math.min(audio.length, r.pcm.length);
                boolean same = true;
                for (int i = 0; i < n && same; i++) same = audio[i] == r.pcm[i];
                if (same) return r;
            }
            return null;
        }

        /** The transcript of the matching recording, as far as its audio has been heard. */
        public synchronized String text() {
            byte[] audio = heard.toByteArray();
            Recording r = match(audio);
            if (r == null) return "";
            int chars = (int) Math.round(r.transcript.length() * Math.min(1.0, audio.length / (double) r.pcm.length));
            return r.transcript.substring(0, chars);
        }
    }

    /** The level of a PCM frame in dB below full scale (-80 for silence, 0 at full scale). */
    public static float rmsDb(byte[] pcm, int len) {
        double sum = 0;
        int samples = len / 2;
        for (int i = 0; i + 1 < len; i += 2) {
            short s = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            sum += s * (double) s;
        }
        if (samples == 0 || sum == 0) return -80f;
        double db = 20 * Math.log10(Math.sqrt(sum / samples) / 32768.0);
        return (float) Math.max(-80, Math.min(0, db));
    }

    private static synchronized List<Recording> corpus() {
        if (corpus != null) return corpus;
        corpus = new ArrayList<>();
        try {
            URL dir = SpeechService.class.getClassLoader().getResource("speech");
            File[] files = dir == null || !"file".equals(dir.getProtocol()) ? null : new File(dir.toURI()).listFiles();
            if (files == null) return corpus;
            for (File wav : files) {
                File txt = new File(wav.getParent(), wav.getName().replaceAll("\\.wav$", ".txt"));
                if (!wav.getName().endsWith(".wav") || !txt.exists()) continue;
                corpus.add(new Recording(pcmOf(Files.readAllBytes(wav.toPath())),
                        new String(Files.readAllBytes(txt.toPath()), StandardCharsets.UTF_8).trim()));
            }
        } catch (Exception e) {
            // no recordings known
        }
        return corpus;
    }

    /** The samples of a RIFF/WAVE file: the body of its "data" chunk. */
    private static byte[] pcmOf(byte[] wav) {
        int i = 12;
        while (i + 8 <= wav.length) {
            int size = (wav[i + 4] & 0xff) | (wav[i + 5] & 0xff) << 8 | (wav[i + 6] & 0xff) << 16 | (wav[i + 7] & 0xff) << 24;
            if (wav[i] == 'd' && wav[i + 1] == 'a' && wav[i + 2] == 't' && wav[i + 3] == 'a') {
                int end = Math.min(wav.length, i + 8 + size);
                byte[] out = new byte[end - i - 8];
                System.arraycopy(wav, i + 8, out, 0, out.length);
                return out;
            }
            i += 8 + size + (size & 1);
        }
        return new byte[0];
    }
}
