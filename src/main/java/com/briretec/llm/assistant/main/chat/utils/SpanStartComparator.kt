/*
 * Orders QuoteTagSpan objects by their start offset in the given Spanned, so sorting a span list
 * puts them in text order.
 */
package com.briretec.llm.assistant.main.chat.utils

import android.text.Spanned
import com.briretec.llm.assistant.main.qa.plugin.QuoteTagSpan

class SpanStartComparator<T>(private val spanned: Spanned) : Comparator<QuoteTagSpan>{
  override fun compare(o1: QuoteTagSpan, o2: QuoteTagSpan): Int =
      compareValues(spanned.getSpanStart(o1), spanned.getSpanStart(o2))
}
