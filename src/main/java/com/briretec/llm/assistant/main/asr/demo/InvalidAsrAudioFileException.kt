/*
 * An IOException that carries a message about an audio file that cannot be used.
 */
package com.briretec.llm.assistant.main.asr.demo

import java.io.IOException

class InvalidAsrAudioFileException(message: String) : IOException(message)
