/*
 * Validates a WAV or raw PCM file against the fixed 16 kHz mono 16-bit format and then hands out
 * its sample bytes in whole-sample pieces. Callers go through open, which checks the file,
 * dispatches on the lowercased extension and parses any RIFF header so the stream is left at the
 * first audio byte. inspect does the same but closes at once, keeping only the info. The returned
 * reader owns the buffered stream and counts down remainingBytes as read delivers data, so bytes
 * after the audio region, such as trailing WAV chunks, are never returned.
 */
package com.briretec.llm.assistant.main.asr.demo

import java.io.BufferedInputStream
import java.io.Closeable
import java.io.EOFException
import java.io.File
import java.nio.charset.Charset
import java.util.Locale

/**
 * Instances come only from open, which guarantees that remainingBytes is a multiple of BLOCK_ALIGN
 * and that the stream sits at the start of the audio data.
 */
class AsrFileAudioReader private constructor(
    private val inputStream: BufferedInputStream,
    val info: AsrAudioFileInfo,
    private var remainingBytes: Long,
) : Closeable {
    override fun close() {
        inputStream.close()
    }

    /**
     * Returns the count copied, 0 for an empty request or a lone trailing byte, or -1 once every
     * audio byte is delivered; unlike a plain stream read it loops until the aligned amount is
     * complete and throws EOFException if the file ends early.
     */
    fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        if (offset < 0 || length < 0 || offset > buffer.size || length > buffer.size - offset) {
            throw IndexOutOfBoundsException("Invalid buffer range")
        }
        if (length == 0) {
            return 0
        }
        if (remainingBytes == 0L) {
            return -1
        }
        // Clamps to what is left, then rounds down to whole samples: with length 5 and 1000 bytes
        // remaining, wanted is 5 and alignedLength is 4.
        val wanted = minOf(length.toLong(), remainingBytes).toInt()
        val alignedLength = wanted - (wanted % AsrAudioFileInfo.BLOCK_ALIGN)
        if (alignedLength == 0) {
            // A trailing odd byte cannot form one mono 16-bit sample. Return zero
            // without consuming it.
            return 0
        }
        var total = 0
        while (total < alignedLength) {
            val read = inputStream.read(
                buffer,
                offset + total,
                alignedLength - total,
            )
            when {
                read < 0 -> throw EOFException("音频数据提前结束，文件可能已损坏")
                // A zero-byte bulk read is not taken as end of stream; one blocking single-byte
                // read either makes progress or proves EOF, so the loop cannot spin forever.
                read == 0 -> {
                    val singleByte = inputStream.read()
                    if (singleByte < 0) {
                        throw EOFException("音频数据提前结束，文件可能已损坏")
                    }
                    buffer[offset + total] = singleByte.toByte()
                    total += 1
                }
                else -> total += read
            }
        }
        // Only delivered bytes are deducted, and total equals alignedLength here, so
        // remainingBytes stays a whole number of samples.
        remainingBytes -= total
        return total
    }

    companion object {
        /**
         * Covers the RIFF id, its 4-byte size field and the WAVE id, which is where chunk parsing
         * begins.
         */
        private const val WAV_HEADER_SIZE = 12L
        private val ASCII = Charset.forName("US-ASCII")

        /**
         * Opens and closes the file only to run the full validation; the info returned does not
         * depend on the closed stream.
         */
        fun inspect(file: File): AsrAudioFileInfo = open(file).use { it.info }

        fun open(file: File): AsrFileAudioReader {
            validateReadableFile(file)
            // The format is chosen by extension alone, case-insensitively, so a header is parsed
            // only when the extension is wav or wave.
            val extension = file.extension.lowercase(Locale.US)
            val inputStream = BufferedInputStream(file.inputStream())
            return try {
                when (extension) {
                    "wav", "wave" -> openWav(file, inputStream)
                    "pcm", "raw" -> openRawPcm(file, inputStream)
                    else -> throw InvalidAsrAudioFileException("仅支持 WAV、PCM 或 RAW 文件")
                }
            } catch (error: Throwable) {
                // Every Throwable is caught so the stream opened above is released; a failure in
                // close is swallowed so the caller sees the original error.
                runCatching { inputStream.close() }
                throw error
            }
        }

        /**
         * Rejects missing, unreadable and zero-length files before any stream is opened, so an
         * empty file never reaches the parsers.
         */
        private fun validateReadableFile(file: File) {
            if (!file.isFile || !file.canRead()) {
                throw InvalidAsrAudioFileException("音频文件不存在或不可读取")
            }
            if (file.length() <= 0L) {
                throw InvalidAsrAudioFileException("音频文件为空")
            }
        }

        /**
         * Treats the whole file as samples with no header, so its length must be even: a 3-byte
         * file is rejected while a 32000-byte file becomes one second of audio.
         */
        private fun openRawPcm(file: File, inputStream: BufferedInputStream): AsrFileAudioReader {
            val audioBytes = file.length()
            if (audioBytes % AsrAudioFileInfo.BLOCK_ALIGN.toLong() != 0L) {
                throw InvalidAsrAudioFileException("PCM 文件长度不是完整的 16-bit 采样")
            }
            return AsrFileAudioReader(
                inputStream = inputStream,
                info = buildInfo(AsrAudioFileInfo.Kind.PCM, audioBytes),
                remainingBytes = audioBytes,
            )
        }

        /**
         * Walks the RIFF chunk list from byte 12 and stops at the first data chunk, returning a
         * reader positioned at its first byte; fmt must come before data and every chunk must fit
         * inside the RIFF bound.
         */
        private fun openWav(file: File, inputStream: BufferedInputStream): AsrFileAudioReader {
            val riffId = inputStream.readAscii(4)
            val riffSize = inputStream.readUnsignedIntLittleEndian()
            val waveId = inputStream.readAscii(4)
            if (riffId != "RIFF" || waveId != "WAVE") {
                throw InvalidAsrAudioFileException("文件不是有效的 RIFF/WAVE 音频")
            }
            if (riffSize < 4L) {
                throw InvalidAsrAudioFileException("WAV RIFF 长度非法")
            }
            // The RIFF size counts everything after its own id and size fields, so the declared
            // end is riffSize + 8; a riffSize of 4 leaves room only for the WAVE id.
            val riffEnd = riffSize + 8L
            if (riffEnd > file.length()) {
                throw InvalidAsrAudioFileException("WAV RIFF 长度超过文件边界")
            }

            var hasFormatChunk = false
            var offset = WAV_HEADER_SIZE
            // offset tracks the absolute file position so each chunk header and body can be
            // checked against riffEnd before it is consumed.
            while (offset + 8L <= riffEnd) {
                val chunkId = inputStream.readAscii(4)
                val chunkSize = inputStream.readUnsignedIntLittleEndian()
                offset += 8L
                if (chunkSize > riffEnd - offset) {
                    throw InvalidAsrAudioFileException("WAV chunk 长度超过 RIFF 边界")
                }

                when (chunkId) {
                    "fmt " -> {
                        validateFormatChunk(inputStream, chunkSize)
                        hasFormatChunk = true
                        offset += chunkSize
                        // A chunk of odd size is followed by one pad byte, which must lie inside
                        // the RIFF bound and is skipped so the next header is read at the right
                        // place; a 17-byte chunk takes 18 bytes.
                        if (chunkSize % 2L != 0L) {
                            if (offset >= riffEnd) {
                                throw InvalidAsrAudioFileException("WAV chunk 缺少对齐字节")
                            }
                            inputStream.skipFully(1L)
                            offset += 1L
                        }
                    }
                    "data" -> {
                        if (!hasFormatChunk) {
                            throw InvalidAsrAudioFileException("WAV data chunk 位于 fmt chunk 之前")
                        }
                        if (chunkSize <= 0L) {
                            throw InvalidAsrAudioFileException("WAV 音频数据为空")
                        }
                        // Odd data sizes are rejected here rather than padded, because read only
                        // delivers whole 2-byte samples.
                        if (chunkSize % AsrAudioFileInfo.BLOCK_ALIGN.toLong() != 0L) {
                            throw InvalidAsrAudioFileException("WAV data chunk 不是完整的 16-bit 采样")
                        }
                        return AsrFileAudioReader(
                            inputStream = inputStream,
                            info = buildInfo(AsrAudioFileInfo.Kind.WAV, chunkSize),
                            remainingBytes = chunkSize,
                        )
                    }
                    else -> {
                        // Chunks other than fmt and data are skipped unread, with the same
                        // pad-byte rule as fmt.
                        inputStream.skipFully(chunkSize)
                        offset += chunkSize
                        if (chunkSize % 2L != 0L) {
                            if (offset >= riffEnd) {
                                throw InvalidAsrAudioFileException("WAV chunk 缺少对齐字节")
                            }
                            inputStream.skipFully(1L)
                            offset += 1L
                        }
                    }
                }
            }
            if (offset < WAV_HEADER_SIZE) {
                throw InvalidAsrAudioFileException("WAV 文件头不完整")
            }
            // Reached when the chunk list ends without a data chunk, including when fewer than 8
            // bytes remain for another chunk header.
            throw InvalidAsrAudioFileException("WAV 文件缺少 data chunk")
        }

        /**
         * Reads the 16 fixed bytes of the fmt chunk and requires format tag 1, uncompressed PCM,
         * in exactly the reader's format with consistent blockAlign and byteRate, then skips any
         * extension bytes so the stream ends at the chunk's end.
         */
        private fun validateFormatChunk(inputStream: BufferedInputStream, chunkSize: Long) {
            if (chunkSize < 16L) {
                throw InvalidAsrAudioFileException("WAV fmt chunk 长度非法")
            }
            val formatHeader = ByteArray(16)
            inputStream.readFully(formatHeader)
            val audioFormat = formatHeader.readUnsignedShortLittleEndian(0)
            val channelCount = formatHeader.readUnsignedShortLittleEndian(2)
            // Offsets follow the standard fmt layout: format tag, channels, sample rate, byte
            // rate, block align, bits per sample.
            val sampleRate = formatHeader.readUnsignedIntLittleEndian(4)
            val byteRate = formatHeader.readUnsignedIntLittleEndian(8)
            val blockAlign = formatHeader.readUnsignedShortLittleEndian(12)
            val bitsPerSample = formatHeader.readUnsignedShortLittleEndian(14)

            if (audioFormat != 1) {
                throw InvalidAsrAudioFileException("WAV 必须使用未压缩 PCM 编码")
            }
            if (channelCount != AsrAudioFileInfo.CHANNEL_COUNT) {
                throw InvalidAsrAudioFileException("WAV 必须是单声道")
            }
            if (sampleRate != AsrAudioFileInfo.SAMPLE_RATE.toLong()) {
                throw InvalidAsrAudioFileException("WAV 采样率必须是 16000 Hz")
            }
            if (bitsPerSample != AsrAudioFileInfo.BITS_PER_SAMPLE) {
                throw InvalidAsrAudioFileException("WAV 位深必须是 16 bit")
            }
            if (blockAlign != AsrAudioFileInfo.BLOCK_ALIGN) {
                throw InvalidAsrAudioFileException("WAV blockAlign 与音频格式不匹配")
            }
            if (byteRate != AsrAudioFileInfo.BYTES_PER_SECOND.toLong()) {
                throw InvalidAsrAudioFileException("WAV byteRate 与音频格式不匹配")
            }
            inputStream.skipFully(chunkSize - formatHeader.size)
        }

        private fun buildInfo(kind: AsrAudioFileInfo.Kind, audioBytes: Long): AsrAudioFileInfo {
            // Integer division truncates: 48000 bytes gives 48000000 / 32000 = 1500 ms, and 34
            // bytes gives 34000 / 32000 = 1 ms.
            val durationMillis = audioBytes * 1_000L / AsrAudioFileInfo.BYTES_PER_SECOND
            return AsrAudioFileInfo(
                kind = kind,
                audioBytes = audioBytes,
                durationMillis = durationMillis,
            )
        }

        /**
         * Decodes exactly byteCount bytes as ASCII so chunk ids can be compared as strings,
         * including fmt with its trailing space.
         */
        private fun BufferedInputStream.readAscii(byteCount: Int): String {
            val bytes = ByteArray(byteCount)
            readFully(bytes)
            return String(bytes, ASCII)
        }

        private fun BufferedInputStream.readUnsignedIntLittleEndian(): Long {
            val bytes = ByteArray(4)
            readFully(bytes)
            return bytes.readUnsignedIntLittleEndian(0)
        }

        /**
         * Fills the whole buffer or throws EOFException, using the same zero-read fallback as the
         * instance read loop.
         */
        private fun BufferedInputStream.readFully(buffer: ByteArray) {
            var total = 0
            while (total < buffer.size) {
                val read = read(buffer, total, buffer.size - total)
                when {
                    read < 0 -> throw EOFException("文件内容提前结束")
                    read == 0 -> {
                        val singleByte = this.read()
                        if (singleByte < 0) {
                            throw EOFException("文件内容提前结束")
                        }
                        buffer[total] = singleByte.toByte()
                        total += 1
                    }
                    else -> total += read
                }
            }
        }

        /**
         * skip may return 0 without being at the end, so a single read() tells real EOF from a
         * stall; when it yields a byte, that byte counts as skipped.
         */
        private fun BufferedInputStream.skipFully(byteCount: Long) {
            var remaining = byteCount
            while (remaining > 0L) {
                val skipped = skip(remaining)
                when {
                    skipped > 0L -> remaining -= skipped
                    read() >= 0 -> remaining -= 1L
                    else -> throw EOFException("文件内容提前结束")
                }
            }
        }

        /**
         * Assembles two bytes low byte first, masking each with 0xFF so negative Byte values do
         * not sign-extend: bytes 0x80, 0x3E give 0x3E80 = 16000.
         */
        private fun ByteArray.readUnsignedShortLittleEndian(offset: Int): Int =
            (this[offset].toInt() and 0xFF) or ((this[offset + 1].toInt() and 0xFF) shl 8)

        /**
         * Same little-endian assembly over four bytes into a Long, so values up to 0xFFFFFFFF stay
         * positive where an Int would wrap negative.
         */
        private fun ByteArray.readUnsignedIntLittleEndian(offset: Int): Long =
            (this[offset].toLong() and 0xFFL) or
                ((this[offset + 1].toLong() and 0xFFL) shl 8) or
                ((this[offset + 2].toLong() and 0xFFL) shl 16) or
                ((this[offset + 3].toLong() and 0xFFL) shl 24)
    }
}
