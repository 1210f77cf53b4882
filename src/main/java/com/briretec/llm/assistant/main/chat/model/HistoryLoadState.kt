package com.briretec.llm.assistant.main.chat.model

/**
 * Pagination loading state model
 *  supports loading both older and newer messages
 */
data class HistoryLoadState(
    /** Whether currently loading */
    val isLoading: Boolean = false,
    /** Whether loading older messages */
    val isLoadingOlder: Boolean = false,
    /** Whether loading newer messages */
    val isLoadingNewer: Boolean = false,
    /** Total number of messages */
    val totalSize: Int = 0,
    /** Error message */
    val error: String? = null,
    /** First load status */
    val firstLoadState: FirstLoadState = FirstLoadState.LoadNot,
    /** Whether all history has been fully loaded */
    val isFullyLoaded: Boolean = false
) {
    /** Status of first message load */
    sealed class FirstLoadState {
        /** Not yet started */
        object LoadNot : FirstLoadState()
        /** Load started */
        object LoadStart : FirstLoadState()
        /** Load succeeded */
        object LoadSuccess : FirstLoadState()
        /** Load failed */
        object LoadFailure : FirstLoadState()
    }

    /**
     * Whether more older messages can be loaded
     */
    fun canLoadOlder(): Boolean = !isLoadingOlder && !isLoading

    /**
     * Whether more newer messages can be loaded
     */
    fun canLoadNewer(): Boolean = !isLoadingNewer && !isLoading

    /**
     * canLoadOlder and canLoadNewer check only the in-flight flags: isLoading blocks both
     * directions, and each directional flag blocks only its own. INITIAL_DISPLAY_COUNT is how many
     * messages the first load shows.
     */
    companion object {
        /** Default number of messages on first load */
        const val INITIAL_DISPLAY_COUNT = 2
    }
}
