/*
 * A bottom sheet that shows a document's link and lets the user save that document into a
 * convenient knowledge folder, either one picked from a fetched list or a new one typed by name.
 * show() loads the folder list into mList before first showing the sheet, unless a default folder
 * name was given, and the lazily built dialog then binds its views and picks an initial name.
 * Tapping the name field opens KnowledgeBaseSelectPopupWindow, and its callbacks move the field
 * between three display states through handleEdtTextStatus. Confirming matches the typed name
 * against mList: a match goes straight to downLoad, otherwise createKnowledgeFolder creates the
 * folder and then calls downLoad. All network calls and view updates run in one MainScope, and the
 * cancel and confirm callbacks are read only when their events fire.
 */
package com.briretec.llm.assistant.main.knowledge.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.briretec.llm.assistant.component.IconFont
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.knowledge.KnowledgeBaseRepository
import com.briretec.llm.assistant.main.knowledge.KnowledgeFolderRepository
import com.briretec.llm.assistant.main.network.model.KnowledgeFolderItem
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.hideSoftInput
import com.briretec.llm.assistant.main.utils.open
import com.briretec.llm.assistant.main.utils.showSoftInput
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.main.views.base.BaseDialog
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * The suppression covers the touch handler below, which consumes ACTION_UP without calling
 * performClick.
 */
@SuppressLint("ClickableViewAccessibility")
class DownLoadAndUpLoadKnowledgeBaseBottomDialog(
    val mContext: Context,
    val desc: String? = "当前文档需要通过以下url下载并上传文档",
    val title: String? = "下载并上传原文",
    val link: String,
    val docId: String,
    val docType: String,
    val defaultSelectKnowledgeBase: String = "",
    val fm: FragmentManager
) {
    /**
     * MainScope runs on the main dispatcher, so every coroutine here may touch views directly
     * after its repository call returns.
     */
    private val mainScope by lazy { MainScope() }

    private val mBaseRepository by lazy { KnowledgeBaseRepository() }

    private val mFolderRepository by lazy { KnowledgeFolderRepository() }

    /**
     * Set only when a fetch returns a non-empty list; a null or empty response leaves it false, so
     * the next show, field tap or confirm fetches again.
     */
    private var isRequestKnowledgeList = false

    private var mCancelMethod: (() -> Unit)? = null
    private var mSureMethod: ((String, String) -> Unit)? = null
    /**
     * Folder cache; names are compared by exact string, and createKnowledgeFolder puts a new
     * folder at index 0.
     */
    private var mList: MutableList<KnowledgeFolderItem> = mutableListOf()

    /**
     * The last chosen folder name; states 1 and 2 of handleEdtTextStatus write it back into the
     * field whenever mList is non-empty.
     */
    private var selectFolderName: String = ""

    /**
     * Created on the first field tap in showKnowledgeList and reused after that; while it is null
     * the touch handler closes the sheet.
     */
    private var knowledgeWindow: KnowledgeBaseSelectPopupWindow? = null

    /**
     * Built on first access, from show() or from downLoad's dismiss; the build method assigns the
     * lateinit views, so handleEdtTextStatus must not run before this block has built the view.
     */
    private val dialog by lazy {
        BaseDialog()
                .setFragmentManager(fm)
                .setDialogView(R.layout.lay_ah_aic_download_and_upload_bottom_dialog)
                .setCanceledOnTouchOutside(false)
                .setGravity(Gravity.BOTTOM)
                .setIsCancelable(true)
                .setTouchMethod { alertDialog, motionEvent ->
                    if (motionEvent.action == MotionEvent.ACTION_UP) {
                        if (knowledgeWindow != null) {
                            knowledgeWindow?.apply {
                                if (isShowing) {
                                    dismiss()

                                    handleEdtTextStatus(1)
                                } else {
                                    mCancelMethod?.invoke()
                                    alertDialog?.cancel()
                                }
                            }
                        } else {
                            mCancelMethod?.invoke()
                            alertDialog?.cancel()
                        }
                        true
                    } else {
                        false
                    }
                }.setBuildMethod { alertDialog: Dialog?, view: View? ->
                    view?.let {
                        view.setOnClickListener {
                            // 屏蔽点击事件 否则会穿透到底部
                        }
                        // Defaults apply only when an argument is omitted; an explicit null or
                        // blank value would reach here, so the same text is used again as a
                        // fallback.
                        view.findViewById<TextView>(R.id.tv_title).text =
                                if (title.isNullOrBlank()) "下载并上传原文" else title
                        view.findViewById<TextView>(R.id.tv_desc).text =
                                if (desc.isNullOrBlank()) "当前文档需要通过以下url下载并上传文档" else desc

                        val tvLink = view.findViewById<TextView>(R.id.tv_link)
                        tvLink.text = link
                        tvLink.click {
                            open(link, mContext)
                        }

                        view.findViewById<View>(R.id.iv_close).click {
                            mCancelMethod?.invoke()
                            alertDialog?.cancel()
                        }
                        // These lateinit fields are filled here and used later by
                        // handleEdtTextStatus and by the popup callbacks.
                        llKnowledgeBase = view.findViewById<LinearLayout>(R.id.ll_knowledge_base)
                        ivKnowledgeBase = view.findViewById<IconFont>(R.id.iv_knowledge_base)
                        tvCancel = view.findViewById<TextView>(R.id.tv_cancel)
                        tvSure = view.findViewById<TextView>(R.id.tv_sure)
                        // Example: with mList holding "A" and "B", typing "B" gives index 1 and
                        // downloads into B's folderId, while typing "C" gives -1 and creates "C"
                        // first; the match is exact, untrimmed and case-sensitive.
                        tvSure.click {
                            val name = edtSelectKnowledgeBase.text.toString()
                            if (name.isBlank()) {
                                "请输入知识库".toast()
                                return@click
                            }

                            // The popup is closed before the async work starts, so it is not left
                            // open over a sheet that downLoad may dismiss.
                            knowledgeWindow?.dismiss()
                            mainScope.launch {
                                // If the default name skipped the fetch in show(), this is the
                                // first load, so an existing folder with that name is matched
                                // rather than created again.
                                if (!isRequestKnowledgeList) {
                                    mBaseRepository.getConvenientFolderList(docId)?.apply {
                                        if (!folderList.isNullOrEmpty()) {
                                            mList = folderList.toMutableList()
                                            isRequestKnowledgeList = true
                                        }
                                    }
                                }
                                val index = mList.map { m -> m.folderName }.indexOf(name)
                                if (index >= 0) {
                                    downLoad(mList[index].folderName, mList[index].folderId, docType)
                                } else {
                                    createKnowledgeFolder(name, docType)
                                }
                            }
                        }
                        edtSelectKnowledgeBase =
                                view.findViewById<EditText>(R.id.edt_select_knowledge_base)
                        edtSelectKnowledgeBase.apply {
                            // TYPE_NULL keeps the field read-only, so a tap opens the picker;
                            // state 3 switches to TYPE_CLASS_TEXT, and the tap handler checks
                            // inputType so taps while typing do nothing.
                            inputType = InputType.TYPE_NULL
                            isFocusableInTouchMode = false
                            click {
                                if (inputType == InputType.TYPE_NULL) {
                                    if (knowledgeWindow != null && knowledgeWindow!!.isShowing) {
                                        knowledgeWindow?.dismiss()
                                        handleEdtTextStatus(1)
                                    } else {
                                        showKnowledgeList(mContext, llKnowledgeBase)
                                    }
                                }
                            }

                            // Added before the initial setText below so that text also fires it;
                            // confirm is enabled only for non-blank text and is dimmed to 0.6
                            // alpha otherwise.
                            addTextChangedListener(object : TextWatcher {
                                override fun beforeTextChanged(
                                    s: CharSequence?,
                                    start: Int,
                                    count: Int,
                                    after: Int
                                ) {
                                }

                                override fun onTextChanged(
                                    s: CharSequence?,
                                    start: Int,
                                    before: Int,
                                    count: Int
                                ) {
                                }

                                override fun afterTextChanged(s: Editable?) {
                                    val s = edtSelectKnowledgeBase.text.toString()
                                    if (s.isBlank()) {
                                        tvSure.isEnabled = false
                                        tvSure.alpha = 0.6f
                                    } else {
                                        tvSure.isEnabled = true
                                        tvSure.alpha = 1f
                                    }
                                }
                            })
                            // Preselection: the default name wins, then the first fetched folder,
                            // else an empty field; bold marks that an existing folder name is
                            // shown.
                            if (defaultSelectKnowledgeBase.isNotBlank()) {
                                selectFolderName = defaultSelectKnowledgeBase
                                setText(defaultSelectKnowledgeBase)
                                typeface = Typeface.DEFAULT_BOLD
                            } else {
                                if (mList.isNotEmpty()) {
                                    selectFolderName = mList[0].folderName
                                    setText(selectFolderName)
                                    typeface = Typeface.DEFAULT_BOLD
                                } else {
                                    typeface = Typeface.DEFAULT
                                }
                            }
                        }
                    }
                }
    }


    private lateinit var llKnowledgeBase: LinearLayout
    private lateinit var edtSelectKnowledgeBase: EditText
    private lateinit var ivKnowledgeBase: IconFont
    private lateinit var tvCancel: TextView
    private lateinit var tvSure: TextView

    /**
     * Status 1 is the idle field, 2 is the picker open (green, arrow turned 180 degrees), 3 is
     * typing a new folder name; any other value changes nothing.
     */
    private fun handleEdtTextStatus(status: Int) {
        if (status == 1) {
            // 默认 空
            llKnowledgeBase.setBackgroundResource(R.drawable.ah_aic_shape_stroke888_corner6)
            ivKnowledgeBase.setText(R.string.ah_aic_iconfont_channel_switch)
            // getIdentifier returns 0 when the named color resource does not exist, and takeIf
            // turns 0 into null so the fixed fallback color is used.
            ivKnowledgeBase.setTextColor(
                mContext.resources.getColor(
                    mContext.resources.getIdentifier(
                        "token_text_secondary",
                        "color",
                        mContext.packageName
                    ).takeIf { it != 0 } ?: R.color.ah_aic_color_888888
                )
            )
            ivKnowledgeBase.rotation = 0f
            edtSelectKnowledgeBase.setTextColor(
                mContext.resources.getColor(
                    mContext.resources.getIdentifier(
                        "token_text_primary",
                        "color",
                        mContext.packageName
                    ).takeIf { it != 0 } ?: R.color.ah_aic_color_222222)
            )
            // Setting inputType back to TYPE_NULL makes the field read-only again, so taps reach
            // the picker logic in the click handler.
            edtSelectKnowledgeBase.inputType = InputType.TYPE_NULL
            tvCancel.visibility = View.GONE
            ivKnowledgeBase.visibility = View.VISIBLE

            // Leaving state 3 this way replaces any half-typed name with selectFolderName when
            // folders exist; with none, the typed text stays and only the hint changes.
            if (mList.isNotEmpty()) {
                edtSelectKnowledgeBase.hint = "请选择知识库"
                edtSelectKnowledgeBase.setText(selectFolderName)
                edtSelectKnowledgeBase.typeface = Typeface.DEFAULT_BOLD
            } else {
                edtSelectKnowledgeBase.typeface = Typeface.DEFAULT
                edtSelectKnowledgeBase.hint = "您还可以新建知识库"
            }
        } else if (status == 2) {
            // 聚焦
            llKnowledgeBase.setBackgroundResource(R.drawable.ah_aic_shape_stroke00b450_corner6)
            ivKnowledgeBase.setText(R.string.ah_aic_iconfont_channel_switch)
            ivKnowledgeBase.setTextColor(mContext.resources.getColor(R.color.ah_aic_color_theme_green))
            ivKnowledgeBase.rotation = 180f
            edtSelectKnowledgeBase.setTextColor(
                mContext.resources.getColor(
                    R.color.ah_aic_color_theme_green
                )
            )
            edtSelectKnowledgeBase.inputType = InputType.TYPE_NULL
            tvCancel.visibility = View.GONE
            ivKnowledgeBase.visibility = View.VISIBLE

            // State 2 applies the same text rule as state 1, so opening the picker also drops a
            // half-typed name when folders exist.
            if (mList.isNotEmpty()) {
                edtSelectKnowledgeBase.hint = "请选择知识库"
                edtSelectKnowledgeBase.setText(selectFolderName)
                edtSelectKnowledgeBase.typeface = Typeface.DEFAULT_BOLD
            } else {
                edtSelectKnowledgeBase.typeface = Typeface.DEFAULT
                edtSelectKnowledgeBase.hint = "您还可以新建知识库"
            }
        } else if (status == 3) {
            // 新建
            llKnowledgeBase.setBackgroundResource(R.drawable.ah_aic_shape_solidf8fafa_corner6)
            edtSelectKnowledgeBase.setTextColor(
                mContext.resources.getColor(
                    mContext.resources.getIdentifier(
                        "token_text_primary",
                        "color",
                        mContext.packageName
                    ).takeIf { it != 0 } ?: R.color.ah_aic_color_222222)
            )
            // Text input is enabled only here, together with the cancel button and a hidden arrow
            // icon.
            edtSelectKnowledgeBase.inputType = InputType.TYPE_CLASS_TEXT
            tvCancel.visibility = View.VISIBLE
            ivKnowledgeBase.visibility = View.GONE

            edtSelectKnowledgeBase.showSoftInput()
            edtSelectKnowledgeBase.setSelection(edtSelectKnowledgeBase.text.length)
            edtSelectKnowledgeBase.hint = "请输入命名 20字内不包含特殊字符"
            // Clearing the text fires the watcher, which disables confirm until a name is typed.
            edtSelectKnowledgeBase.setText("")
            edtSelectKnowledgeBase.typeface = Typeface.DEFAULT

            // Cancel goes back to state 1 and hides the keyboard; the listener is set again each
            // time state 3 is entered.
            tvCancel.click {
                handleEdtTextStatus(1)
                edtSelectKnowledgeBase.hideSoftInput()
            }
        }
    }

    // 创建知识库文件夹
    private fun createKnowledgeFolder(name: String, type: String) {
        // The new folder is created with the FOLDER_CONVENIENT type; a null response or null data
        // only shows a toast and leaves the sheet open.
        mainScope.launch {
            mBaseRepository.createKnowledgeFolder(name, "FOLDER_CONVENIENT")
                    ?.apply {
                        if (data != null) {
                            // Putting the new folder into mList means a later confirm with the
                            // same name finds it and does not create it twice.
                            mList.add(
                                0,
                                KnowledgeFolderItem(
                                    data!!.folderId,
                                    data!!.folderName,
                                    "",
                                    0,
                                    "USER"
                                )
                            )
                            downLoad(data!!.folderName, data!!.folderId, type)
                        } else {
                            (retMsg ?: "创建知识库失败").toast()
                        }
                    }
                    ?: run {
                        "创建知识库失败".toast()
                    }
        }
    }

    // 下载
    private fun downLoad(folderName: String, folderId: String, type: String) {
        mainScope.launch {
            // The in-progress download list is checked first; when whetherLimit is true a toast
            // shows the number already downloading and nothing is saved.
            val downLoadData = mFolderRepository.downLoadingList()
            if (downLoadData != null && downLoadData.whetherLimit) {
                "${downLoadData.knowledgeList?.size}篇已在下载，请等待...".toast()
                return@launch
            }


            // The document is saved into a single folder; only a non-null data with result true
            // counts as success.
            mFolderRepository.saveKnowledgeContent(docId, type, mutableListOf(folderId))
                    ?.apply {
                        if (data != null && data!!.result) {
                            // On success the confirm callback gets (folderId, folderName) and the
                            // sheet is dismissed; the cancel callback is not called.
                            mSureMethod?.invoke(folderId, folderName)
                            dialog.dismiss()
                        } else {
                            (retMsg ?: "下载失败，请重试～").toast()
                        }
                    } ?: run {
                "下载失败，请重试～".toast()
            }
        }
    }

    // 展示知识库
    private fun showKnowledgeList(context: Context, view: View) {
        // The list is fetched here only if no earlier fetch succeeded, so the popup can open with
        // fresh names on the first tap.
        mainScope.launch {
            if (!isRequestKnowledgeList) {
                mBaseRepository.getConvenientFolderList(docId)?.apply {
                    if (!folderList.isNullOrEmpty()) {
                        mList = folderList.toMutableList()
                        isRequestKnowledgeList = true
                    }
                }
            }

            if (knowledgeWindow == null) {
                // The ll_knowledge_base row is passed in as the view argument; the callbacks read
                // knowledgeWindow and mList when they run, not when they are built.
                knowledgeWindow = KnowledgeBaseSelectPopupWindow(
                    context,
                    view,
                    { index ->
                        knowledgeWindow?.dismiss()
                        // The index points into mList, which lines up with the names given to
                        // show() below unless mList is replaced in between.
                        selectFolderName = mList[index].folderName
                        edtSelectKnowledgeBase.setText(selectFolderName)
                        handleEdtTextStatus(1)
                    },
                    {
                        knowledgeWindow?.dismiss()
                        // Allowing focus in touch mode lets state 3 show the keyboard and take
                        // typed text.
                        edtSelectKnowledgeBase.isFocusableInTouchMode = true
                        handleEdtTextStatus(3)
                    },
                    0
                )
            }

            knowledgeWindow?.run {
                // The popup gets the names of the current mList, which may include folders added
                // by createKnowledgeFolder.
                show(mList.map { it.folderName })
            }

            // State 2 is applied after show(), even when mList is empty and the popup shows no
            // names.
            handleEdtTextStatus(2)
        }
    }

    /**
     * Returns this so it can be chained with setSureMethod and show().
     */
    fun setCancelMethod(cancelMethod: () -> Unit): DownLoadAndUpLoadKnowledgeBaseBottomDialog {
        this.mCancelMethod = cancelMethod
        return this
    }

    /**
     * The callback gets the folder id first, then the folder name, from downLoad.
     */
    fun setSureMethod(sureMethod: (String, String) -> Unit): DownLoadAndUpLoadKnowledgeBaseBottomDialog {
        this.mSureMethod = sureMethod
        return this
    }

    /**
     * With a default name the sheet opens at once without a fetch; otherwise the folder list is
     * fetched first, so the build step can preselect mList[0].
     */
    fun show() {
        if (defaultSelectKnowledgeBase.isNotBlank()) {
            dialog.show()
        } else {
            mainScope.launch {
                if (isRequestKnowledgeList) {
                    dialog.show()
                } else {
                    mBaseRepository.getConvenientFolderList(docId)?.apply {
                        if (!folderList.isNullOrEmpty()) {
                            mList = folderList.toMutableList()
                            isRequestKnowledgeList = true
                        }
                    }
                    // The fetch may finish after the host is gone, so the dialog is shown only if
                    // the FragmentManager is not destroyed.
                    if (!fm.isDestroyed) dialog.show()
                }
            }
        }
    }
}
