package com.briretec.llm.assistant.main.asr

/**
 * ASR 引擎统一接口
 * 定义语音识别引擎的通用契约
 */
interface AsrEngine {

    /**
     * 语音识别状态回调接口
     */
    interface Callback {

        /**
         * 识别状态发生变化
         * @param isRecording 是否正在录音
         */
        fun onStateChanged(isRecording: Boolean)

        /**
         * 识别结果回调
         * @param text 识别出的文本
         * @param isEnd 是否是最终结果（语音输入结束）
         */
        fun onResult(text: String, isEnd: Boolean)

        /**
         * 音量变化回调
         * @param volume 音量值
         */
        fun onVolumeChanged(volume: Float) {}

        /**
         * 音频数据回调
         * @param data 音频数据
         * @param length 数据长度
         */
        fun onAudioData(data: ByteArray, length: Int) {}

        /**
         * 发生错误
         * @param code 错误码
         * @param message 错误信息
         */
        fun onError(code: Int, message: String)
    }

    /**
     * 开始语音识别
     * @param callback 状态回调
     * @return true 表示识别已启动，false 表示启动失败
     */
    fun start(callback: Callback): Boolean

    /**
     * 停止语音识别
     * @param waitForResult 是否等待最终结果
     *        - true: 停止录音但等待收集最终识别结果（适用于用户手动停止）
     *        - false: 立即停止并放弃结果（适用于取消场景）
     */
    fun stop(waitForResult: Boolean = true)

    /**
     * 释放引擎资源
     */
    fun release()

    /**
     * 是否正在录音
     */
    fun isRecording(): Boolean

    /**
     * 预加载 Token
     */
    fun preloadToken()
}
