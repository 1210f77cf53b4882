/*
 * Builds the chat's markdown rendering. getMarkWon assembles a Markwon instance from chat-specific
 * plugins, and the two adapter builders map markdown node types to item layouts. The regular
 * adapter covers ordered lists, headings, tables and ImgNode images, and passes referencesProvider
 * on to the image entry. The full-table adapter uses separate layouts and has no image entry.
 * Table cells come from EnhancedTableEntry builders set up by the two private functions, while
 * getTableTheme supplies colors and spacing to TableEntryPlugin.
 */
package com.briretec.llm.assistant.main.chat.plugin

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.chat.model.ImgNode
import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import com.briretec.llm.assistant.main.qa.plugin.QuotePlugin
import com.briretec.llm.assistant.main.search.ui.CustomStylePlugin
import com.briretec.llm.assistant.main.utils.dp2px
import io.noties.markwon.Markwon
import io.noties.markwon.ext.tables.TableTheme
import io.noties.markwon.html.HtmlPlugin
import io.noties.markwon.image.ImagesPlugin
import io.noties.markwon.recycler.SimpleEntry
import io.noties.markwon.recycler.table.TableEntryPlugin
import org.commonmark.ext.gfm.tables.TableBlock
import org.commonmark.node.Heading
import org.commonmark.node.OrderedList

object ChatMarkDownConfig {

    // Markwon
    private fun configureChatTableEntry(builder: EnhancedTableEntry.Builder) {
        // Passed to EnhancedTableEntry.create as a function reference; sets the layout holding the
        // table and the root-TextView layout used for each cell.
        builder.tableLayout(R.layout.adapter_node_table_block, R.id.table_layout)
            .textLayoutIsRoot(R.layout.view_table_entry_cell)
    }

    // Table full markwon
    private fun configureTableFullEntry(builder: EnhancedTableEntry.Builder) {
        // Same role as configureChatTableEntry, but with the full-table layouts.
        builder.tableLayout(R.layout.adapter_table_full_node_table_block, R.id.table_layout)
            .textLayoutIsRoot(R.layout.view_table_full_entry_cell)
    }

    private fun getTableTheme(context: Context): TableTheme {
        // Set border color based on token_outline
        val borderColorResId = context.resources.getIdentifier("token_outline", "color", context.packageName)
        // getIdentifier returns 0 when no color resource of that name exists, and then a fixed
        // fallback color is used instead of the lookup failing.
        val borderColor = if (borderColorResId != 0) {
            ContextCompat.getColor(context, borderColorResId)
        } else {
            Color.parseColor("#EEEEEE") // Fallback color if resource not found
        }

        // Set header background color based on token_bg_subtle
        val headerBgColorResId = context.resources.getIdentifier("token_bg_subtle", "color", context.packageName)
        // Same lookup-or-fallback rule as the border color.
        val headerBgColor = if (headerBgColorResId != 0) {
            ContextCompat.getColor(context, headerBgColorResId)
        } else {
            Color.parseColor("#F7F7F7") // Fallback color if resource not found
        }

        // Borders are 2dp and cell padding 12dp; even and odd body rows are transparent, so only
        // the header row gets a fill.
        return TableTheme.Builder()
            .tableBorderWidth(2.dp2px())
            .tableBorderColor(borderColor)
            .tableCellPadding(12.dp2px())
            .tableHeaderRowBackgroundColor(headerBgColor)
            .tableEvenRowBackgroundColor(Color.TRANSPARENT)
            .tableOddRowBackgroundColor(Color.TRANSPARENT)
            .build()
    }

    fun getMarkWon(
        context: Context,
        referencesProvider: (() -> List<MultiSearchItem>)? = null,
        onClickSubscriptReference: ((String, Int, Set<String>) -> Unit)? = null
    ): Markwon {
        // builderNoCore leaves out Markwon's default core plugin, so core rendering comes only
        // from the plugins registered here, starting with ChatCorePlugin.
        val mk = Markwon.builderNoCore(context)
            .usePlugin(ChatCorePlugin.create())
            .usePlugin(CustomStylePlugin(context))
            .usePlugin(TableEntryPlugin.create(getTableTheme(context)))
            .usePlugin(ChatStrikethroughPlugin(context))

        // Colors are read from resources through the given context on each call.
        val quoteColor = ContextCompat.getColor(context, R.color.token_chat_user_and_journal)
        val textColor = ContextCompat.getColor(context, R.color.token_text_primary)

        // The click lambda forwards with ?.invoke, so when onClickSubscriptReference is null a
        // reference click reaches no caller.
        mk.usePlugin(QuotePlugin(textColor, quoteColor, referencesProvider = referencesProvider,
                onReferenceClick = { sup, index, choiceSet-> onClickSubscriptReference?.invoke(sup, index, choiceSet) }))
            .usePlugin(ImagesPlugin.create())
            .usePlugin(ImgNodePlugin())
            .usePlugin(HtmlPlugin.create())


        return mk.build()
    }

    //Markwon Adapter
    fun getMarkWonAdapter(
        referencesProvider: (() -> List<MultiSearchItem>)? = null
    ): ChatMarkwonAdapter {
        // The cast expects the builder to return a ChatMarkwonAdapter; any other type throws
        // ClassCastException here.
        return ChatMarkwonAdapter
            .builderTextViewIsRoot(R.layout.adapter_node)
            .include( OrderedList::class.java, SimpleEntry.create(R.layout.adapter_node_list_item_block, R.id.text_view))
            .include( Heading::class.java, SimpleEntry.create(R.layout.adapter_node_header_block, R.id.text_view))
            .include( TableBlock::class.java, EnhancedTableEntry.create(::configureChatTableEntry))
            .include( ImgNode::class.java, ChatImageEntry.create(referencesProvider = referencesProvider))
            .build() as ChatMarkwonAdapter
    }

    /**
     * Same structure as getMarkWonAdapter, but with the full-size layouts and no ImgNode entry.
     */
    fun getTableFullMarkWonAdapter(): ChatMarkwonAdapter {
        return ChatMarkwonAdapter.builderTextViewIsRoot(R.layout.adapter_node_full)
            .include( OrderedList::class.java, SimpleEntry.create(R.layout.adapter_node_full_list_item_block, R.id.text_view))
            .include( Heading::class.java, SimpleEntry.create(R.layout.adapter_node_full_header_block, R.id.text_view))
            .include( TableBlock::class.java, EnhancedTableEntry.create(::configureTableFullEntry))
            .build() as ChatMarkwonAdapter
    }

}
