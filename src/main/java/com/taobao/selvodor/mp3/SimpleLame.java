package com.taobao.selvodor.mp3;

/**
 * LAME PCM转MP3编码类
 */

public class SimpleLame {

    // 初始化MP3编码参数，质量因子默认为7

    public static void init(int inSampleRate, int inChannel, int outSampleRate, int outBitrate) {
        // The four-argument form always fixes the quality factor at 7; callers who need another
        // quality must use the five-argument init.
        init(inSampleRate, inChannel, outSampleRate, outBitrate, 7);
    }

    /**
     * PCM 16位转MP3
     *
     * @param buffer_l    左声道PCM数据
     * @param buffer_r    右声道PCM数据
     * @param samples     PCM帧个数
     * @param mp3buf      MP3接收数据缓存
     * @return MP3数据长度
     */
    public static native int encode(short[] buffer_l, short[] buffer_r, int samples, byte[] mp3buf);

    /**
     * MP3编码结束
     *
     * @param mp3buf MP3接收数据缓存
     * @return MP3数据长度
     */
    public static native int flush(byte[] mp3buf);

    /**
     * 初始化编码
     *
     * @param inSampleRate  输入音频采样率，和采集音频的采样率一致
     * @param inChannel     采集通道数
     * @param outSampleRate 编码后MP3输出采样率
     * @param outBitrate    编码后MP3输出比特率
     * @param quality       质量因子（MP3质量）
     */
    public static native void init(int inSampleRate, int inChannel, int outSampleRate, int outBitrate, int quality);

    /**
     * 编码结束调用
     */
    public static native void close();


}
