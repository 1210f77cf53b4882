/*
 * Describes one accepted audio file; the format fields default to the only format the reader
 * allows, 16 kHz mono 16-bit, so BLOCK_ALIGN is 1 * 16 / 8 = 2 bytes and BYTES_PER_SECOND is
 * 32000.
 */
package com.briretec.llm.assistant.main.asr.demo

data class AsrAudioFileInfo(
    val kind: Kind,
    val audioBytes: Long,
    val durationMillis: Long,
    val sampleRate: Int = AsrAudioFileInfo.SAMPLE_RATE,
    val channelCount: Int = AsrAudioFileInfo.CHANNEL_COUNT,
    val bitsPerSample: Int = AsrAudioFileInfo.BITS_PER_SAMPLE,
) {
    enum class Kind { PCM, WAV }

    companion object {
        const val SAMPLE_RATE = 16_000
        const val CHANNEL_COUNT = 1
        const val BITS_PER_SAMPLE = 16
        const val BLOCK_ALIGN = CHANNEL_COUNT * BITS_PER_SAMPLE / 8
        const val BYTES_PER_SECOND = SAMPLE_RATE * BLOCK_ALIGN
    }
}
