/*
 * Maps tag text and the configuration's uiMode to fixed color sets for search chips and labels.
 * typeTag picks a set by keyword in the tag text and falls back to the brand set. sourceTag always
 * returns the info set as text and background only. isNightMode reads the night bits of uiMode for
 * both of them. memberTag instead resolves colors from resources through the given context.
 */
package com.briretec.llm.assistant.main.search

import android.content.Context
import android.content.res.Configuration
import androidx.core.content.ContextCompat
import com.briretec.llm.assistant.main.R

/**
 * Canonical colors for search tag chips and status labels.
 * Night mode is chosen from the uiMode param.
 */
object SearchTagColors {

    /** Colors returned as separate ints — callers decide how to apply (span, background, text…) */
    data class SpanColors(
        val backgroundColor: Int,
        val borderColor: Int,
        val textColor: Int
    )

    /** Type tag colors: source attribution (原研/背书/认证/品牌) */
    private val originalDrugLight = SpanColors(
        backgroundColor = 0xFFDFEBFF.toInt(),
        borderColor     = 0xFFDFEBFF.toInt(),
        textColor       = 0xFF204684.toInt()
    )
    /**
     * Dark variant swaps the light set's background and text colors; endorsement and verified
     * follow the same swap, brand does not.
     */
    private val originalDrugDark = SpanColors(
        backgroundColor = 0xFF204684.toInt(),
        borderColor     = 0xFF204684.toInt(),
        textColor       = 0xFFDFEBFF.toInt()
    )

    private val endorsementLight = SpanColors(
        backgroundColor = 0xFFF1F2F4.toInt(),
        borderColor     = 0xFFF1F2F4.toInt(),
        textColor       = 0xFF16171A.toInt()
    )
    private val endorsementDark = SpanColors(
        backgroundColor = 0xFF16171A.toInt(),
        borderColor     = 0xFF16171A.toInt(),
        textColor       = 0xFFF1F2F4.toInt()
    )

    private val verifiedLight = SpanColors(
        backgroundColor = 0xFFFFF3E2.toInt(),
        borderColor     = 0xFFFFF3E2.toInt(),
        textColor       = 0xFF271C0E.toInt()
    )
    private val verifiedDark = SpanColors(
        backgroundColor = 0xFF271C0E.toInt(),
        borderColor     = 0xFF271C0E.toInt(),
        textColor       = 0xFFFFF3E2.toInt()
    )

    private val brandLight = SpanColors(
        backgroundColor = 0xFFE5F7ED.toInt(),
        borderColor     = 0xFFE5F7ED.toInt(),
        textColor       = 0xFF00B450.toInt()
    )
    /**
     * Brand keeps the same text color in both modes; only background and border change.
     */
    private val brandDark = SpanColors(
        backgroundColor = 0xFF0D1F15.toInt(),
        borderColor     = 0xFF0D1F15.toInt(),
        textColor       = 0xFF00B450.toInt()
    )

    // ── Status / info label ────────────────────────────────────────────────────
    private val infoLight = SpanColors(
        backgroundColor = 0x1A50607A,  // ~10% 50607A
        borderColor     = 0x1A50607A,
        textColor       = 0xFF50607A.toInt()
    )
    /**
     * As in the light set, only background and border carry partial alpha; the text color stays
     * opaque.
     */
    private val infoDark = SpanColors(
        backgroundColor = 0x1A8E9CAE,  // ~10% 8E9CAE
        borderColor     = 0x1A8E9CAE,
        textColor       = 0xFF8E9CAE.toInt()
    )

    /**
     * Member-only tag: uses ah_aic_member_* resources.
     */
    fun memberTag(context: Context): SpanColors {
        // Takes no uiMode, so any night-mode difference comes from how the context resolves these
        // color resources.
        val textColor = ContextCompat.getColor(context, R.color.ah_aic_member_tag_text)
        val bgColor   = ContextCompat.getColor(context, R.color.ah_aic_member_tag_bg)
        return SpanColors(backgroundColor = bgColor, borderColor = bgColor, textColor = textColor)
    }

    private fun isNightMode(uiMode: Int): Boolean {
        // Only the night bits count: uiMode of UI_MODE_NIGHT_YES combined with UI_MODE_TYPE_NORMAL
        // masks to UI_MODE_NIGHT_YES and gives true, while UI_MODE_NIGHT_UNDEFINED gives false, so
        // light colors are used.
        return (uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    }

    // ── Static tag ────────────────────────────────────────────────────────────
    data class TextColors(val textColor: Int, val backgroundColor: Int)

    /**
     * Same result as the two-argument form with null text.
     */
    fun sourceTag(uiMode: Int): TextColors = sourceTag(null, uiMode)

    fun typeTag(text: String?, uiMode: Int): SpanColors {
        val isDark = isNightMode(uiMode)
        /**
         * Null text becomes empty, matches no keyword and gets the brand colors.
         */
        val safeTag = text.orEmpty()
        /**
         * The first matching branch wins, so text containing both 原研 and 认证 gets the original-drug
         * colors, not the verified ones.
         */
        return when {
            safeTag.contains("原研") -> if (isDark) originalDrugDark else originalDrugLight
            safeTag.contains("背书") || safeTag.contains("引用") -> if (isDark) endorsementDark else endorsementLight
            safeTag.contains("认证") -> if (isDark) verifiedDark else verifiedLight
            else -> if (isDark) brandDark else brandLight
        }
    }

    fun sourceTag(text: String?, uiMode: Int): TextColors {
        val isDark = isNightMode(uiMode)
        val colors = if (isDark) infoDark else infoLight
        // The border color of the info set is dropped; callers get text and background only.
        return TextColors(
            textColor = colors.textColor,
            backgroundColor = colors.backgroundColor
        )
    }

}
