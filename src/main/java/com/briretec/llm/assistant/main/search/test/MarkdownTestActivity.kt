/*
 * Shows Markdown from MarkdownTestViewModel at the ARouter path "/test/markdown". onCreate builds
 * one Markwon renderer with custom styling, tables, images, task lists and HTML. It then renders
 * each markdownContent emission into the text view.
 */
package com.briretec.llm.assistant.main.search.test

import android.os.Bundle
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.search.ui.CustomStylePlugin
import com.briretec.llm.assistant.mvvm.SimpleBaseActivity
import io.noties.markwon.Markwon
import io.noties.markwon.ext.tables.TablePlugin
import io.noties.markwon.ext.tasklist.TaskListPlugin
import io.noties.markwon.html.HtmlPlugin
import io.noties.markwon.image.ImagesPlugin
import io.noties.markwon.utils.Dip

@Route(path = "/test/markdown")
class MarkdownTestActivity: SimpleBaseActivity<MarkdownTestViewModel>() {
    private lateinit var tvContent: TextView
    private lateinit var markwon: Markwon
    override fun getViewModelClass() = MarkdownTestViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_markdown_test)
        tvContent = findViewById(R.id.tv_content)
        // The renderer is built before the observer is registered, so every delivered value
        // already has a renderer.
        markwon = Markwon.builder(this)
            .usePlugin(CustomStylePlugin(this))
            .usePlugin(TablePlugin.create { builder ->
                val dip = Dip.create(this)
                // Border width and cell padding are given in dp and converted by Dip, so 2 and 4
                // mean 2dp and 4dp at any screen density.
                builder
                    .tableBorderWidth(dip.toPx(2))
                    .tableCellPadding(dip.toPx(4))
            })
            .usePlugin(ImagesPlugin.create())
            .usePlugin(TaskListPlugin.create(this)) // 同样也可以定制一些样式
            .usePlugin(HtmlPlugin.create())
            .build()

        viewModel.markdownContent.observe(this) {
            // Each emission replaces the whole rendered text; nothing is appended.
            markwon.setMarkdown(tvContent, it)
        }
    }
}
