/*
 * Records 16-bit mono microphone PCM at 11025 Hz into a file on a background task. When an MP3
 * path is given, it also feeds the samples through a ring buffer to an encoder thread.
 * startRecorder opens the file, builds the AudioRecord, then loops on reads until isRecording
 * turns false. That flag is cleared by stopRecord (also reached through the max-time runnable), by
 * ten empty reads, or by an IO failure. mHandler runs the timeout and progress runnables, and
 * mStopDuration, set by stopRecord, tells the record thread after the loop whether to post
 * onSuccess. Errors delete both output files before the callback hears of them.
 */
package com.taobao.selvodor.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.taobao.selvodor.mp3.DataEncodeThread;
import com.taobao.selvodor.mp3.PCMFormat;
import com.taobao.selvodor.mp3.RingBuffer;
import com.taobao.selvodor.mp3.SimpleLame;
import com.taobao.android.task.Coordinator;
import com.taobao.android.task.Priority;
import com.taobao.diandian.util.TaoLog;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 录音工具类
 */
public class AudioRecorder {

    private static final String TAG = "AudioRecorder";

    /**
     * onProgress and onSuccess run on mHandler's thread; onError runs inline when the caller is
     * already on the main looper and is otherwise posted to mHandler.
     */
    public interface Callback {
        public void onProgress(int duration);

        public void onSuccess(String file, int duration);

        public void onError(int errorCode, String errorMsg);

        public static final int ERROR_CODE_CREATE_AUDIO_FILE_FAIL   = 1;
        public static final int ERROR_CODE_DELETE_AUDIO_FILE_FAIL   = 2;
        public static final int ERROR_CODE_AUDIO_FILE_NOT_FOUND     = 3;
        public static final int ERROR_CODE_AUDIO_RECORD_INIT_FAIL   = 4;
        public static final int ERROR_CODE_AUDIO_RECORD_IO_FAIL     = 5;
        public static final int ERROR_CODE_MP3_ENCODE_FAIL          = 6;
        public static final int ERROR_CODE_AUDIO_RECORD_TOO_SHORT   = 7;
        public static final int ERROR_CODE_AUDIO_RECORD_PERMISSION_FAIL    = 8;

    }

    private final AudioRecorder.Callback mCallback;
    /**
     * Volatile because stopRecord clears it on the handler thread while the record loop on the
     * background task polls it.
     */
    private volatile boolean isRecording     = false;
    /**
     * Stays -1 unless stopRecord accepted the recording as long enough; the record thread reads it
     * once after the loop, and only a value of 0 or more leads to onSuccess.
     */
    private volatile long mStopDuration      = -1;
    /**
     * Despite the name, holds the start time in milliseconds; progress and stop subtract it from
     * the current time.
     */
    private long        mDuration            = 0;
    private final long  mMaxRecordTime;
    private final long  mMinRecordTime;
    private final long  mPeriodTime;
    private String      audioFilePath;
    private String      mp3FilePath;
    private File        audioFile;
    private File        mp3File;
    private byte[]      buffer;

    private AudioRecord        audioRecord;
    private int                bufferSize;

    /* 默认采样率11025Hz */
    public final static int    DEFAULT_SAMPLING_RATE = 11025;
    private int                samplingRate       = DEFAULT_SAMPLING_RATE;
    private int                channelConfig      = AudioFormat.CHANNEL_IN_MONO;
    private PCMFormat          audioFormat        = PCMFormat.PCM_16BIT;

    private OutputStream os = null;
    private BufferedOutputStream bos = null;
    private DataOutputStream dos = null;

    static {
        // SimpleLame calls in initAudioRecorder rely on this native library being loaded when the
        // class loads.
        System.loadLibrary("mp3lame");
    }

    public AudioRecorder(AudioRecorder.Callback callback, long maxRecordTime, long minRecordTime, long periodTime, String audioFilePath, String mp3FilePath) {
        this.mCallback = callback;
        this.mMaxRecordTime = maxRecordTime;
        this.mMinRecordTime = minRecordTime;
        this.mPeriodTime = periodTime;
        this.audioFilePath = audioFilePath;
        this.mp3FilePath = mp3FilePath;
    }

    /**
     * Runs the whole session as one background task; the call returns at once, and results arrive
     * only through the callback.
     */
    public void startRecorder() {
        Coordinator.postTask(new Coordinator.TaggedRunnable("AudioRecorder") {
            @Override
            public void run() {
                // 创建PCM录音文件
                audioFile = new File(audioFilePath);
                // Any old file at the path is removed and recreated, with missing parent
                // directories created first.
                if (audioFile.exists()) {
                    audioFile.delete();
                }

                try {
                    if (!audioFile.getParentFile().exists()) {
                        audioFile.getParentFile().mkdirs();
                    }
                    audioFile.createNewFile();
                } catch (IOException e) {
                    onError(Callback.ERROR_CODE_CREATE_AUDIO_FILE_FAIL, "create audio file failed:" + audioFile.getAbsolutePath());
                    return;
                }

                try {
                    os = new FileOutputStream(audioFile);
                    bos = new BufferedOutputStream(os);
                    dos = new DataOutputStream(bos);
                } catch (FileNotFoundException e) {
                    onError(Callback.ERROR_CODE_AUDIO_FILE_NOT_FOUND, "audio file not found:" + audioFile.getAbsolutePath());
                    closeIO();
                    return;
                }

                // 创建AudioRecord
                try {
                    // audioRecord is reset to null when a session ends through the loop or the
                    // finally block, so the next start builds a fresh recorder and, with an MP3
                    // path, a fresh encoder thread.
                    if (audioRecord == null) {
                        initAudioRecorder(mp3FilePath);
                    }
                } catch (IOException e) {
                    onError(Callback.ERROR_CODE_AUDIO_RECORD_INIT_FAIL, "init audio recorder failed:" + audioFile.getAbsolutePath());
                    closeIO();
                    return;
                } catch (IllegalArgumentException e1) {
                    onError(Callback.ERROR_CODE_AUDIO_RECORD_PERMISSION_FAIL, "init audio recorder failed:" + audioFile.getAbsolutePath());
                    closeIO();
                    return;
                }

                // 开始录音
                try {
                    audioRecord.startRecording();
                    // A recorder that did not enter the recording state is reported as a
                    // permission failure; the finally block still releases it.
                    if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                        onError(Callback.ERROR_CODE_AUDIO_RECORD_PERMISSION_FAIL,
                                "audioRecord.getRecordingState():" + audioRecord.getRecordingState());
                        return;
                    }
                    // Reset before raising the flag, so a stop duration left from an earlier
                    // session cannot trigger onSuccess.
                    mStopDuration = -1;
                    isRecording = true;
                    mDuration = System.currentTimeMillis();
                    // The timeout calls stopRecord after mMaxRecordTime ms; mPeriod reports
                    // progress once at once and then reschedules itself.
                    mHandler.postDelayed(mTimeOut, mMaxRecordTime);
                    mHandler.post(mPeriod);
                    int readSize = 0;
                    // One retry budget for the whole session, not per read: 50 retries of 50 ms,
                    // about 2.5 s of blocking in all. Once it reaches 0, the inner loop no longer
                    // runs and the ring buffer receives nothing more, though the PCM file still
                    // does.
                    int tiemOut = 50;
                    // Counts non-positive reads over the whole session, not consecutive ones; the
                    // tenth ends recording as a permission failure.
                    int beOverrideCount = 0;
                    while (isRecording) {
                        readSize = audioRecord.read(buffer, 0, bufferSize);
                        if (readSize > 0) {
                            if (ringBuffer != null) {
                                int remainSize = readSize;
                                int haveWriteSize = 0;
                                while (remainSize > 0 && tiemOut > 0) {
                                    // The returned count may be less than remainSize when the ring
                                    // buffer is short of space; the offset advances by what was
                                    // written, and the rest is retried after a 50 ms sleep.
                                    int writeSize = ringBuffer.write(buffer, remainSize, haveWriteSize);
                                    remainSize -= writeSize; // 更新将要写入的buffer长度
                                    haveWriteSize += writeSize;
                                    if (remainSize > 0) {
                                        TaoLog.Loge(TAG, "Record write error trycount:"+ tiemOut);
                                        Thread.sleep(50);
                                        tiemOut--;
                                    }
                                }
                            }
                            // The PCM file gets every chunk read, whether or not the ring buffer
                            // accepted all of it.
                            dos.write(buffer, 0, readSize);
                        } else {
                            ++beOverrideCount;
                            if (beOverrideCount >= 10) {
                                onError(Callback.ERROR_CODE_AUDIO_RECORD_PERMISSION_FAIL,
                                        "audioRecord.getRecordingState():" + audioRecord.getRecordingState());
                                // Clearing the flag here leaves mStopDuration at -1, so after the
                                // loop no onSuccess follows the onError already sent.
                                isRecording = false;
                                mHandler.removeCallbacks(mTimeOut);
                                mHandler.removeCallbacks(mPeriod);
                            }
                        }
                    }
                    // audioRecord is nulled here, so releaseRecorder in finally returns early; on
                    // this path the stop message to the encoder is sent just below.
                    audioRecord.stop();
                    audioRecord.release();
                    audioRecord = null;

                    if (encodeThread != null) {
                        // 通知编码线程停止
                        Message.obtain(encodeThread.getHandler(), 1).sendToTarget();
                        encodeThread.join();
                    }
                    closeIO();
                    // The volatile field is read once. Example: a stop after 3000 ms with a 1000
                    // ms minimum posts onSuccess(path, 3000). The path reported is the PCM file,
                    // not the MP3.
                    final long stopDuration = mStopDuration;
                    if (stopDuration >= 0 && mCallback != null) {
                        final String path = audioFile.getAbsolutePath();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mCallback.onSuccess(path, (int) stopDuration);
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    onError(Callback.ERROR_CODE_MP3_ENCODE_FAIL, "audio record io failed:" + mp3FilePath);
                } catch (IOException e) {
                    // A write failure abandons the loop without stopRecord, so the flag and the
                    // scheduled runnables are cleared here.
                    isRecording = false;
                    mHandler.removeCallbacks(mTimeOut);
                    mHandler.removeCallbacks(mPeriod);
                    onError(Callback.ERROR_CODE_AUDIO_RECORD_IO_FAIL, "audio record io failed:" + audioFile.getAbsolutePath());
                } catch (IllegalStateException e) {
                    onError(Callback.ERROR_CODE_AUDIO_RECORD_PERMISSION_FAIL,
                            "audioRecord.getRecordingState():" + audioRecord.getRecordingState());
                } finally {
                    // Runs on every exit, including the early return after the state check.
                    // closeIO may run a second time here, and any IOException from that repeated
                    // close is ignored.
                    releaseRecorder();
                    closeIO();
                }
            }
        }, Priority.BG_TOP);
    }

    /**
     * Closes from the outermost stream inward, so closing dos flushes buffered PCM first; each
     * exception is swallowed so all three closes are attempted. The fields are not nulled
     * afterwards.
     */
    private void closeIO() {
        if (dos != null) {
            try {dos.close();}
            catch (IOException ignored) {}
        }
        if (bos != null) {
            try {bos.close();}
            catch (IOException ignored) {}
        }
        if (os != null) {
            try {os.close();}
            catch (IOException ignored) {}
        }
    }

    /**
     * Cleans up after abnormal exits; stop throws IllegalStateException on a recorder that never
     * started, and that exception is ignored so release still happens.
     */
    private void releaseRecorder() {
        if (audioRecord == null) {
            return;
        }
        try {
            audioRecord.stop();
        } catch (IllegalStateException ignored) {
        }
        audioRecord.release();
        audioRecord = null;
        if (encodeThread != null) {
            Message.obtain(encodeThread.getHandler(), 1).sendToTarget();
        }
    }

    /* 最大录音时间 */
    private Runnable mTimeOut = new Runnable() {
        @Override
        public void run() {
            stopRecord();
        }
    };

    /**
     * Reports milliseconds elapsed since the start and re-posts itself every mPeriodTime ms until
     * stopRecord or an error path removes it. Example: with a period of 100, onProgress fires
     * about every 100 ms.
     */
    private Runnable mPeriod = new Runnable() {
        @Override
        public void run() {
            if (mCallback != null) {
                mCallback.onProgress((int) (System.currentTimeMillis() - mDuration));
            }
            mHandler.postDelayed(this, mPeriodTime);
        }
    };
    /**
     * Created without an explicit Looper, so it binds to the thread that constructs the
     * AudioRecorder; that thread must have a Looper, or Handler throws. Timers and callbacks run
     * there.
     */
    private Handler mHandler = new Handler();

    /*
     * 初始化AudioRecord相关信息
     */
    private static final int           BIT_RATE           = 32;
    /**
     * Frame counts are rounded up to a multiple of this, and it is also the position notification
     * period given to the encoder.
     */
    private static final int           FRAME_COUNT        = 160;
    private DataEncodeThread encodeThread;
    private RingBuffer ringBuffer;
    /**
     * Example with 2 bytes per frame: a minimum buffer of 1000 bytes gives 500 frames, which round
     * up to 640 frames, so bufferSize becomes 1280 bytes. Each read then fills at most one buffer.
     */
    private void initAudioRecorder(String mp3FilePath) throws IOException, IllegalArgumentException {
        int bytesPerFrame = audioFormat.getBytesPerFrame();
        int frameSize = AudioRecord.getMinBufferSize(samplingRate,
                channelConfig, audioFormat.getAudioFormat()) / bytesPerFrame;
        if (frameSize % FRAME_COUNT != 0) {
            frameSize += (FRAME_COUNT - frameSize % FRAME_COUNT);
            TaoLog.Logd(TAG, "Frame size: " + frameSize);
        }

        bufferSize = frameSize * bytesPerFrame;
        buffer = new byte[bufferSize];
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, samplingRate,
                channelConfig, audioFormat.getAudioFormat(), bufferSize);

        if (!TextUtils.isEmpty(mp3FilePath)) {
            // The ring buffer holds 20 reads' worth of PCM, which gives the encoder slack before
            // writes start to retry.
            ringBuffer = new RingBuffer(bufferSize * 20);

            SimpleLame.init(samplingRate, 1, samplingRate, BIT_RATE);
            mp3File = new File(mp3FilePath);
            FileOutputStream mp3Output = new FileOutputStream(mp3File);
            encodeThread = new DataEncodeThread(ringBuffer, mp3Output, bufferSize);
            encodeThread.start();
            // The encoder thread receives position updates every FRAME_COUNT frames on its own
            // handler.
            audioRecord.setRecordPositionUpdateListener(encodeThread, encodeThread.getHandler());
            audioRecord.setPositionNotificationPeriod(FRAME_COUNT);
        }
    }

    /**
     * Removes both timers first, so they stop even when no recording is running. mStopDuration is
     * written before isRecording is cleared, so the record thread sees the duration once it sees
     * the flag drop. Example: with a 1000 ms minimum, a stop at 600 ms clears the flag and sends
     * error 7, which deletes the files, and leaves mStopDuration at -1, so no onSuccess follows.
     */
    public void stopRecord() {
        mHandler.removeCallbacks(mTimeOut);
        mHandler.removeCallbacks(mPeriod);
        if (!isRecording) {
            return;
        }
        long timeSegmentValue = System.currentTimeMillis() - mDuration;
        if (timeSegmentValue >= mMinRecordTime && audioFile != null) {
            mStopDuration = timeSegmentValue;
        }
        isRecording = false;
        if (timeSegmentValue < mMinRecordTime) {
            onError(Callback.ERROR_CODE_AUDIO_RECORD_TOO_SHORT, "record timeSegmentValue short");
            return;
        }
        if (audioFile == null) {
            onError(Callback.ERROR_CODE_CREATE_AUDIO_FILE_FAIL, "createAudioFile fail");
            return;
        }
    }

    /**
     * File.delete reports failure through its return value, so these logs run only when delete
     * throws, for example a SecurityException.
     */
    private void deleteFile() {
        if (audioFile != null) {
            try {
                audioFile.delete();
            } catch (Exception e) {
                TaoLog.Loge(TAG, "ErrorCode:2, ErrorMsg:delete audio file failed:" + audioFile.getAbsolutePath());
            }
        }
        if (mp3File != null) {
            try {
                mp3File.delete();
            } catch (Exception e) {
                TaoLog.Loge(TAG, "ErrorCode:2, ErrorMsg:delete mp3 file failed:" + mp3File.getAbsolutePath());
            }
        }
    }

    /**
     * Deletes both outputs before notifying, so a failed or too-short recording leaves no files
     * behind.
     */
    private void onError(final int errorCode, final String errorMsg) {
        TaoLog.Loge(TAG, "ErrorCode:" + errorCode + ", ErrorMsg:" + errorMsg);
        deleteFile();
        if (mCallback != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                mCallback.onError(errorCode, errorMsg);
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onError(errorCode, errorMsg);
                    }
                });
            }
        }
    }

    /**
     * Deletes both output files only; it does not stop a recording in progress.
     */
    public void clear(){
        deleteFile();
    }

}
