package com.briretec.llm.assistant.main.article

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.model.LoadingModel
import com.briretec.llm.assistant.mvvm.SimpleBaseActivity
import com.dramelor.sdk.inter.ILoadHtmlFileInterface
import com.dramelor.sdk.admin.ZhHtmlView
import com.dramelor.sdk.admin.ZhPdfView
import com.dramelor.sdk.entry.Content

/**
 * Reads a document of the journal reader service (route /article/dramelor, opened from the
 * knowledge base for items with an outside content id): the content is looked up by contentId,
 * its rights checked and the file downloaded through the reader SDK, then shown as the SDK's readers show it: a PDF
 * page by page, any other article as its HTML page.
 */
@Route(path = "/article/dramelor")
class DRAMELORReadActivity : SimpleBaseActivity<DRAMELORReadViewModel>() {

    private lateinit var tvState: TextView
    private lateinit var pdfView: ZhPdfView
    private lateinit var htmlView: ZhHtmlView

    override fun getViewModelClass() = DRAMELORReadViewModel::class.java

    override fun pageName(): String = "/BrireTecMall.ali_dr.dramelor_read"

    override fun spmB(): String = "dramelor_read"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dramelor_read)
        tvState = findViewById(R.id.tv_dramelor_state)
        pdfView = findViewById(R.id.dramelor_pdf_view)
        htmlView = findViewById(R.id.dramelor_html_view)
        viewModel.contentId = intent.getStringExtra("contentId") ?: ""
        viewModel.docId = intent.getStringExtra("docId") ?: ""
        viewModel.docTitle.observe(this) { title = it }
        viewModel.loadingContent.observe(this) { state ->
            when (state) {
                is LoadingModel.InProgress -> tvState.text = "加载中 ${state.progress}%"
                is LoadingModel.Success<*> -> showContent(state.data as Content)
                is LoadingModel.Failure -> tvState.text = state.errorMessage
                else -> tvState.text = "加载中…"
            }
        }
        viewModel.queryContentInfo(viewModel.contentId)
    }

    private fun showContent(content: Content) {
        val listener = object : ILoadHtmlFileInterface.OnLoadFinishedListener {
            override fun onLoadFinished() {
                tvState.visibility = View.GONE
            }

            override fun onLoadFailed() {
                tvState.text = "文件加载异常~"
            }
        }
        if (content.type == 2) {
            pdfView.setOnLoadFinishedListener(listener)
            pdfView.loadFile(content, content.type)
        } else {
            htmlView.visibility = View.VISIBLE
            htmlView.setOnLoadFinishedListener(listener)
            htmlView.loadFile(content, content.type)
        }
    }
}
