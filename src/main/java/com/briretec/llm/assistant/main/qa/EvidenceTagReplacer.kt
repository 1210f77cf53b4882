/*
 * Replaces each regex match with the fixed replacement wrapped in evidence tags, ignoring the
 * matched text.
 */
package com.briretec.llm.assistant.main.qa

internal class EvidenceTagReplacer(
    private val replacement: String,
) : Function1<MatchResult, CharSequence> {
    override fun invoke(m: MatchResult): CharSequence {
        return "<evidence>$replacement</evidence>"
    }
}
