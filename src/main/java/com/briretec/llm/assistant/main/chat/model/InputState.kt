package com.briretec.llm.assistant.main.chat.model

/**
 * The unified state of user input
 */
sealed class InputState {
    /**
     * Input is enabled
     */
    object Enabled : InputState()

    /**
     * Input is disabled
     *
     * @param hint The placeholder to show in the input field
     */
    class Disabled(
        val hint: String,
    ) : InputState()

    /**
     * A stream has started
     */
    object StartStream : InputState()
}
