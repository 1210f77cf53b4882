/*
 * Builds the Markwon renderer and the block adapter that display Markdown, and supplies the table
 * theme both rely on. getMarkWon chains its plugins in a fixed order and adds the bracket-bold
 * plugin only when the global switch is on. getMarkWonAdapter gives ordered lists, headings and
 * tables their own layouts, and every other block uses a plain text layout.
 */
package com.briretec.llm.assistant.main.qa.plugin

import com.briretec.llm.assistant.main.chat.plugin.ChatStrikethroughPlugin
import io.noties.markwon.core.CorePlugin
import android.content.Context
import android.graphics.Color

import androidx.core.content.ContextCompat

import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.search.ui.CustomStylePlugin
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.dp2px

import io.noties.markwon.Markwon
import io.noties.markwon.ext.tables.TableTheme
import io.noties.markwon.html.HtmlPlugin
import io.noties.markwon.image.ImagesPlugin
import io.noties.markwon.recycler.table.TableEntry
import io.noties.markwon.recycler.table.TableEntryPlugin

import org.commonmark.ext.gfm.tables.TableBlock
import org.commonmark.node.Heading
import org.commonmark.node.OrderedList

object MarkDownConfig {
    /**
     * The callback may be null, in which case reference taps are dropped. Otherwise the reference
     * number is passed on as a String, along with its index and the set the plugin supplies.
     */
    fun getMarkWon(context: Context, onClickSubscriptReference: ((referenceText: String, referenceIndex: Int, list: Set<String?>?) -> Unit)? = null): Markwon {
        // builderNoCore leaves out the default core plugin, so CorePlugin is added here by hand,
        // before everything else.
        val builder = Markwon.builderNoCore(context)
            .usePlugin(CorePlugin.create())
            .usePlugin(CustomStylePlugin(context))
            .usePlugin(TableEntryPlugin.create(
                getTableTheme(context)
            ))
            .usePlugin(ChatStrikethroughPlugin(context))
            .usePlugin(ReferencePluginNew( Color.parseColor("#00b450")) { referenceNumber, referenceIndex, sortList ->
                onClickSubscriptReference?.invoke(referenceNumber.toString(), referenceIndex, sortList)

            })
            .usePlugin(ImagesPlugin.create())
            .usePlugin(HtmlPlugin.create())

        // The flag is read on every call, so a change only affects renderers built afterwards.
        if (AppGlobals.enableOpenMarkFormatExtension) {
            builder.usePlugin(MarkFormatExtensionCharacterBoldPlugin())
        }

        return builder.build()
    }

    fun getMarkWonAdapter(): CustomMarkwonAdapter {
        return CustomMarkwonAdapter.builder(ContextAwareEntry.createTextViewIsRoot(R.layout.adapter_node))
            .include(
                OrderedList::class.java,
                ContextAwareEntry.createTextViewIsRoot(R.layout.adapter_node_list_item_block)
            )
            .include(
                Heading::class.java,
                ContextAwareEntry.createTextViewIsRoot(R.layout.adapter_node_header_block)
            )
            .include(TableBlock::class.java, TableEntry.create { builder: TableEntry.Builder ->
                builder
                    .tableLayout(R.layout.adapter_node_table_block, R.id.table_layout)
                    .textLayoutIsRoot(R.layout.view_table_entry_cell)
            })
            .build() as CustomMarkwonAdapter
    }

    /**
     * Looks up the color resource by name at run time. getIdentifier returns 0 when no such color
     * exists, and that selects the fixed fallback.
     */
    fun getTableTheme(context: Context) : TableTheme {
        val resourceId: Int = context.resources
            .getIdentifier("token_bg_subtle", "color", context.getPackageName())
        val color = if (resourceId != 0) {
            ContextCompat.getColor(context, resourceId)
        } else {
            Color.parseColor("#F2F2F2")
        }
        // Border width and color are zero, and header, even and odd rows share one color, so a
        // table shows as one plain block with 11dp of cell padding.
        return TableTheme.Builder()
            .tableBorderWidth(0)
            .tableBorderColor(0)
            .tableCellPadding(dp2px(11))
            .tableHeaderRowBackgroundColor(color)
            .tableEvenRowBackgroundColor(color)
            .tableOddRowBackgroundColor(color)
            .build()
    }
}
