/*
 * Shows one markdown table full screen, taking the markdown, title, message and session ids,
 * keyword, trace id and a JSON list of quote items from the launching intent. onCreate sets up
 * cutout handling, inflates the layout and parses the quote list, then binds the views and renders
 * the markdown into the adapter. The quote list is shared state: the lazy Markwon instance and the
 * download action both read it, so it must be parsed before either runs. The copy and download
 * buttons each log a click event with the same parameters before acting on the raw markdown.
 */
package com.briretec.llm.assistant.main.chat

import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.chat.plugin.ChatMarkDownConfig
import com.briretec.llm.assistant.main.chat.plugin.ChatMarkwonAdapter
import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import com.briretec.llm.assistant.main.utils.MarkdownReferenceChunkUtils
import com.briretec.llm.assistant.main.utils.TableCopyUtils
import com.briretec.llm.assistant.main.utils.TableImageUtils
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.llm.assistant.main.utils.trackExposure
import com.briretec.llm.assistant.mvvm.SimpleBaseActivity
import com.taobao.selvodor.business.GsonHelper
import io.noties.markwon.Markwon

@Route(path = "/chat/tableFull")
class TableFullScreenActivity : SimpleBaseActivity<TableFullScreenViewModel>() {
    override fun getViewModelClass() = TableFullScreenViewModel::class.java

    /**
     * Null until getQuoteList runs, and never null afterwards, because that method stores an empty
     * list for a missing or blank extra.
     */
    private var quoteList: List<MultiSearchItem> ?= null

    /**
     * Built on first use in initData. The first lambda reads quoteList on each call, so it sees
     * the parsed list and falls back to an empty list while the field is still null. The
     * three-argument callback ignores its arguments and only shows a toast.
     */
    private val markwon: Markwon by lazy {
        ChatMarkDownConfig.getMarkWon(this,
            { this.quoteList ?: emptyList() },
            { _,_,_ -> toast("请退出全屏后查看") })
    }

    /**
     * Created with the activity, before any view exists; initView attaches it to the RecyclerView
     * and initData feeds it the markdown.
     */
    val mAdapter: ChatMarkwonAdapter = ChatMarkDownConfig.getTableFullMarkWonAdapter()

    private val rvTableFull by lazy {
        findViewById<RecyclerView>(R.id.rv_table_full)
    }

    private val ivBack by lazy {
        findViewById<ImageView>(R.id.iv_back)
    }

    private val ivMarkWonCopy by lazy {
        findViewById<TextView>(R.id.iv_markwon_copy)
    }

    private val ivMarkWonDown by lazy {
        findViewById<TextView>(R.id.iv_markwon_down)
    }

    private val tvMarkTitle by lazy {
        findViewById<TextView>(R.id.tv_mark_title)
    }

    /**
     * Null when the extra is missing; initData and the download action replace null with an empty
     * string.
     */
    private val markStr by lazy {
        intent.getStringExtra(MARK_WON_TABLE_STR)
    }

    private val messageId by lazy {
        intent.getStringExtra(MESSAGE_ID)
    }

    private val sessionId by lazy {
        intent.getStringExtra("session_id")
    }

    private val keyword by lazy {
        intent.getStringExtra("keyword")
    }

    private val tableTitle by lazy {
        intent.getStringExtra(TABLE_TITLE)
    }

    private val globalTraceId by lazy {
        intent.getStringExtra(EXTRA_GLOBAL_TRACE_ID)
    }


    /**
     * Intent extra keys for this screen; the session id and keyword extras are read by literal
     * names instead.
     */
    companion object {
        const val TABLE_TITLE = "tableTitle"

        const val MESSAGE_ID = "messageId"

        const val MARK_WON_TABLE_STR = "markWonTableStr"

        const val EXTRA_GLOBAL_TRACE_ID = "globalTraceId"

        const val QUOTE_STR = "quoteStr"
    }

    /**
     * Cutout mode is set before setContentView. getQuoteList must run before initView and
     * initData, because the click handlers and the lazy Markwon read quoteList.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupDisplayCutout()

        setContentView(R.layout.activity_table_full_screen)
        getQuoteList()
        initView()
        initData()
    }

    private fun getQuoteList() {
        val quote = intent.getStringExtra(QUOTE_STR)
        // A missing or blank extra gives an empty list; otherwise the string is parsed as a JSON
        // array of MultiSearchItem.
        this.quoteList = if(quote.isNullOrBlank()) emptyList() else GsonHelper.getInstance().parseArray(quote, MultiSearchItem::class.java)
    }

    private fun initData() {
        // Rendering here triggers the lazy Markwon build, and quoteList is already set by then.
        mAdapter.setMarkdown(markwon,markStr ?: "");
        trackExposure(page = "/BrireTecMall.ali_dr.qa",
            arg1 = "/BrireTecMall.ali_dr.qa_table",
            spm = "a2jk0e.qa.table.0") {
            // Base-class tracking parameters are copied first, with null values turned into empty
            // strings, so the puts below override any keys with the same names.
            putAll(trackParams.mapValues { it.value.orEmpty() })
            put("session_id",sessionId.orEmpty())
            put("message_id",messageId.orEmpty())
            put("keyword",keyword.orEmpty())
            put("in_expand","1")
            put("globalTraceId", globalTraceId.orEmpty())
        }
    }

    private fun initView() {
        tvMarkTitle.text = tableTitle

        rvTableFull.layoutManager = LinearLayoutManager(rvTableFull.context)
        rvTableFull.adapter = mAdapter
        // With no item animator, rebinding the markdown is applied without animation;
        // setHasFixedSize(false) lets the list re-measure as its content changes.
        rvTableFull.itemAnimator = null
        rvTableFull.isNestedScrollingEnabled = false
        rvTableFull.setHasFixedSize(false)

        ivBack.click {
            finish()
        }
        ivMarkWonCopy.click {

            trackClicked(page = "/BrireTecMall.ali_dr.qa",
                arg1 = "/BrireTecMall.ali_dr.qa_table_copy",
                spm = "a2jk0e.qa.table.copy") {
                putAll(trackParams.mapValues { it.value.orEmpty() })
                put("keyword",keyword.orEmpty())
                put("session_id",sessionId.orEmpty())
                put("message_id",messageId.orEmpty())
                put("in_expand","1")
                put("globalTraceId", globalTraceId.orEmpty())

            }

            // The raw markdown first goes through restoreContent and is then formatted with the
            // message id; the third argument is null.
            val content  = MarkdownReferenceChunkUtils.restoreContent(markStr)
            TableCopyUtils.formatContent(messageId, content, null)
        }

        ivMarkWonDown.click {

            trackClicked(page = "/BrireTecMall.ali_dr.qa",
                arg1 = "/BrireTecMall.ali_dr.qa_table_download",
                spm = "a2jk0e.qa.table.download") {
                putAll(trackParams.mapValues { it.value.orEmpty() })
                put("keyword",keyword.orEmpty())
                put("session_id",sessionId.orEmpty())
                put("message_id",messageId.orEmpty())
                put("in_expand","1")
                put("globalTraceId", globalTraceId.orEmpty())

            }
            // Unlike copy, download also receives quoteList, and null markdown becomes an empty
            // string.
            TableImageUtils.downloadMarkData(this, markStr ?: "", quoteList = quoteList)
        }
    }

    /**
     * 设置全屏模式下的刘海屏适配（渲染区域可扩展到刘海区域）
     */
    private fun setupDisplayCutout() {
        // API 28 and up set the public field, API 26–27 go through reflection, and below API 26
        // the window is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes = window.attributes.apply {
                // 允许窗口渲染到刘海屏区域
                layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8.0+ (API 26-27) 反射实现
            try {
                val layoutParams = window.attributes
                val fieldName = "layoutInDisplayCutoutMode"
                val field = WindowManager.LayoutParams::class.java.getField(fieldName)
                field.set(layoutParams, 1) // LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES = 1
                window.attributes = layoutParams
            } catch (e: Exception) {
                // Any reflection failure is only printed, leaving the window attributes as they
                // were.
                e.printStackTrace()
            }
        }
    }

    /**
     * 设置沉浸式但显示导航栏
     */
    private fun setupImmersiveWithVisibleNavigationBar() {
        // 设置导航栏为透明
        window.navigationBarColor = android.graphics.Color.TRANSPARENT
    }

    /**
     * Starts as true. The base class reads it.
     */
    override var isSetImmersive = true
}
