/*
 * Shows a bottom sheet where the user picks an existing knowledge folder, or types a new folder
 * name, and then saves one document into that folder or copies a list of items from another folder
 * into it. show() first loads the folder list and the folders that already hold docId, then shows
 * the lazily built dialog, whose build callback binds views from that loaded data. The selector
 * field moves between three visual states in handleEdtTextStatus: the popup list toggles states 1
 * and 2, and its "new" entry switches to state 3 for free text. On confirm, the text is matched
 * against mList; a match is used directly, otherwise a folder is created first. Outcomes reach the
 * caller through the sure callback and a NotifyRefreshKnowledgeBaseEvent on EventBus.
 */
package com.briretec.llm.assistant.main.knowledge.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.MotionEvent.ACTION_UP
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.knowledge.KnowledgeBaseRepository
import com.briretec.llm.assistant.main.knowledge.KnowledgeFolderRepository
import com.briretec.llm.assistant.main.knowledge.event.FolderType
import com.briretec.llm.assistant.main.knowledge.event.NotifyRefreshKnowledgeBaseEvent
import com.briretec.llm.assistant.main.network.model.KnowledgeFolderItem
import com.briretec.llm.assistant.main.utils.ScrollableLinkMovementMethod
import com.briretec.llm.assistant.main.utils.SpanUtils
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.hideSoftInput
import com.briretec.llm.assistant.main.utils.showSoftInput
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.main.views.base.BaseDialog

import com.briretec.router.core.AHRouter
import com.taobao.selvodor.GlobalConfig

import de.greenrobot.event.EventBus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * title overrides the default heading when not blank. docId and type feed TYPE_ADD. fromFolderId
 * and ids feed TYPE_COPY. fm hosts the dialog and is checked for destruction before showing.
 */
@SuppressLint("ClickableViewAccessibility")
class AddOrCopyKnowledgeBaseBottomDialog(
    val mContext: Context,
    val title: String,
    val sureTitle: String,
    val dialogType: DialogType,
    val docId: String = "",
    val type: String = "",
    val fromFolderId: String = "",
    val ids: List<Long>? = null,
    val fm: FragmentManager
) {
    /**
     * Called with (true, folderId, folderName) on success, or (false, null, null) when the
     * repository returns null; a response that arrives but reports failure only toasts and does
     * not call it.
     */
    private var mSureMethod: ((Boolean, String?, String?) -> Unit)? = null
    /**
     * Invoked just before the dialog cancels, from the close icon and from the touch handler.
     */
    private var mCancelMethod: (() -> Unit)? = null
    /**
     * Built on first access, which happens in getConvenientFolderList after the lists are loaded,
     * so the build callback below sees mList and strHasKnowledgeBaseList already filled.
     */
    private val dialog: BaseDialog by lazy {
        BaseDialog()
            .setFragmentManager(fm)
            .setDialogView(R.layout.lay_ah_aic_add_or_copy_bottom_dialog)
            .setCanceledOnTouchOutside(false)
            .setGravity(Gravity.BOTTOM)
            .setIsCancelable(true)
            .setTouchMethod { dialog, event ->
                if (event?.action == ACTION_UP) {
                    // An open popup is closed and the field reset to state 1 instead of closing
                    // the sheet; with no popup, or a hidden one, the sheet is cancelled.
                    if (knowledgeWindow != null) {
                        knowledgeWindow?.let {
                            if (it.isShowing) {
                                it.dismiss()
                                handleEdtTextStatus(1)
                            } else {
                                mCancelMethod?.invoke()
                                dialog?.cancel()
                            }
                        }
                    } else {
                        mCancelMethod?.invoke()
                        dialog?.cancel()
                    }
                    return@setTouchMethod true
                }
                return@setTouchMethod false
            }
            .setBuildMethod { dialog, rootView ->
                rootView?.run {
                    // 消费根布局点击事件
                    setOnClickListener {
                    }
                    // A non-blank title wins; otherwise the heading follows dialogType.
                    val tvTitle = findViewById<TextView>(R.id.tv_title)
                    tvTitle.text = when {
                        title.isNotBlank() -> {
                            title
                        }
                        dialogType == DialogType.TYPE_ADD -> {"加入知识库"}
                        dialogType == DialogType.TYPE_COPY -> {"复制到知识库"}
                        else -> {""}
                    }
                    val ivClose = findViewById<ImageView>(R.id.iv_close)
                    click(ivClose) {
                        mCancelMethod?.invoke()
                        dialog?.cancel()
                    }
                    // These views live in lateinit fields because handleEdtTextStatus and the
                    // popup callbacks touch them later; calling those before this build runs would
                    // throw UninitializedPropertyAccessException.
                    llKnowledgeBase = findViewById(R.id.ll_knowledge_base)
                    ivKnowledgeBase = findViewById(R.id.iv_knowledge_base)
                    tvCancel = findViewById(R.id.tv_cancel)
                    tvSure = findViewById(R.id.tv_sure)
                    tvSure.text = sureTitle
                    // Confirm closes any popup, rejects a blank name, then matches by exact name.
                    // Example: names ["A","B"], typed "B" gives index 1 and uses B's folderId;
                    // typed "C" gives -1 and creates folder "C". With duplicate names, indexOf
                    // picks the first.
                    click(tvSure) {
                        knowledgeWindow?.dismiss()
                        val folderName = edtSelectKnowledgeBase.text.toString()
                        if (folderName.isBlank()) {
                            toast("请输入知识库")
                            return@click
                        }
                        val nameList = mList.map {
                            it.folderName
                        }
                        val index = nameList.indexOf(folderName)
                        if (index >= 0) {
                            addOrCopyKnowledgeBase(mList[index].folderId, mList[index].folderName)
                        } else {
                            createKnowledgeFolder(folderName)
                        }
                    }
                    // Capped at four lines with a scrollbar, and the movement method lets the
                    // clickable spans respond while the text scrolls.
                    tvHasKnowledgeBase = findViewById(R.id.tv_has_knowledge_base)
                    tvHasKnowledgeBase.apply {
                        maxLines = 4
                        isVerticalScrollBarEnabled = true
                        movementMethod = ScrollableLinkMovementMethod()
                    }
                    tvHasKnowledgeBaseTitle = findViewById(R.id.tv_has_knowledge_base_title)

                    // The field starts locked, so a tap opens the folder popup instead of the
                    // keyboard.
                    val edtKnowledgeBase = findViewById<EditText>(R.id.edt_select_knowledge_base)
                    edtKnowledgeBase.inputType = InputType.TYPE_NULL // 禁止编辑
                    edtKnowledgeBase.isFocusableInTouchMode = false // 禁止输入
                    // Taps only act while inputType is TYPE_NULL (states 1 and 2); in state 3 it
                    // is TYPE_CLASS_TEXT, so taps just edit the text. A tap with the popup open
                    // closes it and resets to state 1.
                    click(edtKnowledgeBase) {
                        edtKnowledgeBase.run {
                            if (inputType == InputType.TYPE_NULL) {
                                knowledgeWindow?.let {
                                    if (it.isShowing) {
                                        it.dismiss()
                                        handleEdtTextStatus(1)
                                        return@click
                                    }
                                }
                                showKnowledgeList(mContext, llKnowledgeBase)
                            }
                        }
                    }
                    // Keeps confirm disabled and dimmed to 0.6 alpha while the text is blank. It
                    // is attached before the setText below, so the preselected name enables
                    // confirm, and clearing the field in state 3 disables it again.
                    edtKnowledgeBase.addTextChangedListener(object : TextWatcher{
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                        }

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        }

                        override fun afterTextChanged(s: Editable?) {
                            if (edtKnowledgeBase.text.toString().isBlank()) {
                                tvSure.isEnabled = false
                                tvSure.alpha = 0.6f
                            } else {
                                tvSure.isEnabled = true
                                tvSure.alpha = 1f
                            }
                        }

                    })
                    // Preselects the first folder and shows it bold; with no folders the field
                    // stays empty in the normal typeface.
                    if (mList.isNotEmpty()) {
                        selectFolderName = mList[0].folderName
                        edtKnowledgeBase.setText(selectFolderName)
                        edtKnowledgeBase.typeface = Typeface.DEFAULT_BOLD
                    } else {
                        edtKnowledgeBase.typeface = Typeface.DEFAULT
                    }
                    // Stored for later use by the confirm click, the popup callbacks and
                    // handleEdtTextStatus.
                    edtSelectKnowledgeBase = edtKnowledgeBase
                    // Folders that already hold this document are listed as bold, clickable names;
                    // each opens the "/knowledge/folder" route with its title, folderId and docId.
                    if (strHasKnowledgeBaseList.isNullOrEmpty()) {
                        tvHasKnowledgeBaseTitle.visibility = View.GONE
                        tvHasKnowledgeBase.visibility = View.GONE
                    } else {
                        tvHasKnowledgeBaseTitle.visibility = View.VISIBLE
                        tvHasKnowledgeBase.visibility = View.VISIBLE
                        val spanUtils: SpanUtils = SpanUtils.with(tvHasKnowledgeBase)
                        strHasKnowledgeBaseList?.forEachIndexed { index, item ->
                            val spanBuilder = spanUtils.append(item.folderName)
                            spanBuilder.setClickSpan(context.resources.getColor(R.color.ah_aic_color_50607a), false, true) {
                                AHRouter.open(
                                    GlobalConfig.getApplication(),"/knowledge/folder", hashMapOf(
                                        "title" to item.folderName,
                                        "folderId" to item.folderId,
                                        "docId" to docId
                                    )
                                )
                            }.setBold()
                            // Separators go only between names, so three folders get two "、".
                            if (index != strHasKnowledgeBaseList!!.size - 1) {
                                spanUtils.append("、").setForegroundColor(context.resources.getColor(R.color.ah_aic_color_50607a)).setBold()
                            }
                        }
                        spanUtils.create()
                        // A transparent highlight stops a tapped link from leaving a coloured
                        // background.
                        tvHasKnowledgeBase.highlightColor = android.graphics.Color.TRANSPARENT
                    }
                }
            }
    }
    /**
     * Last name picked from the list; states 1 and 2 write it back into the field, so leaving
     * state 3 discards a half-typed new name.
     */
    private var selectFolderName: String = ""
    private lateinit var edtSelectKnowledgeBase: EditText
    private lateinit var tvHasKnowledgeBase: TextView
    private lateinit var tvHasKnowledgeBaseTitle: TextView
    /**
     * Created on the first tap in showKnowledgeList and reused after that.
     */
    private var knowledgeWindow: KnowledgeBaseSelectPopupWindow? = null
    private lateinit var ivKnowledgeBase: ImageView
    private lateinit var llKnowledgeBase: LinearLayout
    private lateinit var tvCancel: TextView
    private lateinit var tvSure: TextView
    /**
     * Stays null unless the load returns a non-empty list; null or empty hides the section.
     */
    private var strHasKnowledgeBaseList: List<KnowledgeFolderItem>? = null
    /**
     * Folders offered in the popup. show() replaces the list only with a non-empty load, and
     * createKnowledgeFolder inserts new folders at index 0.
     */
    private var mList = mutableListOf<KnowledgeFolderItem>()

    /**
     * All repository calls launch here, so their results are handled on the main dispatcher and
     * may touch views directly.
     */
    private val mainScope: CoroutineScope by lazy {
        MainScope()
    }
    private val mBaseRepository: KnowledgeBaseRepository by lazy {
        KnowledgeBaseRepository()
    }
    private val mFolderRepository: KnowledgeFolderRepository by lazy {
        KnowledgeFolderRepository()
    }
    private var isRequestKnowledgeList = false

    /**
     * Returns this so the setters can be chained before show().
     */
    fun setSureMethod(sureMethod: (Boolean, String?, String?) -> Unit): AddOrCopyKnowledgeBaseBottomDialog {
        mSureMethod = sureMethod
        return this
    }

    fun setCancelMethod(cancelMethod: () -> Unit): AddOrCopyKnowledgeBaseBottomDialog {
        mCancelMethod = cancelMethod
        return this
    }

    /**
     * Does not display at once: the sheet appears only after the folder request completes, and it
     * still appears if that request returns null.
     */
    fun show() {
        getConvenientFolderList(docId)
    }

    /**
     * Picking an item sets and remembers the name, then returns to state 1; the "new" entry makes
     * the field touch-focusable and enters state 3. The names are passed on every show, so folders
     * added to mList appear on the next open. The field then enters state 2.
     */
    private fun showKnowledgeList(context: Context, mContentView: View) {
        if (knowledgeWindow == null) {
            knowledgeWindow = KnowledgeBaseSelectPopupWindow(context, mContentView, { position ->
                knowledgeWindow?.dismiss()
                edtSelectKnowledgeBase.setText(mList[position].folderName)
                selectFolderName = mList[position].folderName
                handleEdtTextStatus(1)
            }, { // 新建知识库
                knowledgeWindow?.dismiss()
                edtSelectKnowledgeBase.isFocusableInTouchMode = true
                handleEdtTextStatus(3)
            }, 0)
        }
        knowledgeWindow?.show(mList.map {
            it.folderName
        })
        handleEdtTextStatus(2)
    }

    /**
     * 知识库选择弹框状态数据处理
     * @param state 1-初始状态 2-知识库列表弹框展开状态 3-编辑框新增知识库状态
     */
    private fun handleEdtTextStatus(state: Int) {
        // States 1 and 2 differ only in border, arrow and text colour; both lock input, hide
        // cancel and restore selectFolderName, or show the create hint when mList is empty. State
        // 3 unlocks text input, shows cancel, hides the arrow and opens the keyboard.
        when (state) {
            1 -> {
                llKnowledgeBase.setBackgroundResource(R.drawable.ah_aic_shape_stroke888_corner6)
                ivKnowledgeBase.setImageResource(R.drawable.ah_aic_icon_gray_arrow_down)
                edtSelectKnowledgeBase.setTextColor(mContext.resources.getColor(R.color.ah_aic_color_222222))
                edtSelectKnowledgeBase.inputType = InputType.TYPE_NULL
                tvCancel.visibility = View.GONE
                ivKnowledgeBase.visibility = View.VISIBLE
                if (mList.isNotEmpty()) {
                    edtSelectKnowledgeBase.setHint("请选择知识库")
                    edtSelectKnowledgeBase.setText(selectFolderName)
                    edtSelectKnowledgeBase.typeface = Typeface.DEFAULT_BOLD
                } else {
                    edtSelectKnowledgeBase.typeface = Typeface.DEFAULT
                    edtSelectKnowledgeBase.setHint("您还可以新建知识库")
                }
            }
            2 -> {
                llKnowledgeBase.setBackgroundResource(R.drawable.ah_aic_shape_stroke00b450_corner6)
                ivKnowledgeBase.setImageResource(R.drawable.ah_aic_icon_green_arrow_up)
                edtSelectKnowledgeBase.setTextColor(mContext.resources.getColor(R.color.ah_aic_color_theme_green))
                edtSelectKnowledgeBase.inputType = InputType.TYPE_NULL
                tvCancel.visibility = View.GONE
                ivKnowledgeBase.visibility = View.VISIBLE
                if (mList.isNotEmpty()) {
                    edtSelectKnowledgeBase.setHint("请选择知识库")
                    edtSelectKnowledgeBase.setText(selectFolderName)
                    edtSelectKnowledgeBase.typeface = Typeface.DEFAULT_BOLD
                } else {
                    edtSelectKnowledgeBase.typeface = Typeface.DEFAULT
                    edtSelectKnowledgeBase.setHint("您还可以新建知识库")
                }
            }
            3 -> {
                llKnowledgeBase.setBackgroundResource(R.drawable.ah_aic_shape_solidf8fafa_corner6)
                edtSelectKnowledgeBase.setTextColor(mContext.resources.getColor(R.color.ah_aic_color_222222))
                edtSelectKnowledgeBase.inputType = InputType.TYPE_CLASS_TEXT
                tvCancel.visibility = View.VISIBLE
                ivKnowledgeBase.visibility = View.GONE
                showSoftInput(edtSelectKnowledgeBase)
                edtSelectKnowledgeBase.setSelection(edtSelectKnowledgeBase.text.length)
                // Cancel returns to state 1, which restores the remembered selection, and hides
                // the keyboard.
                click(tvCancel) {
                    handleEdtTextStatus(1)
                    hideSoftInput(edtSelectKnowledgeBase)
                }
                // Clearing the text fires the watcher, so confirm stays disabled until a name is
                // typed.
                edtSelectKnowledgeBase.setText("")
                edtSelectKnowledgeBase.typeface = Typeface.DEFAULT
                edtSelectKnowledgeBase.setHint("请输入命名 20字内不包含特殊字符")
            }
        }
    }

    /**
     * Each list is replaced only when its response is non-empty, so an empty or null response
     * keeps the current values.
     */
    private fun getConvenientFolderList(docId: String) {
        mainScope.launch {
            val outData = mBaseRepository.getConvenientFolderList(docId)
            outData?.run {
                folderList?.let {
                    if (it.isNotEmpty()) {
                        mList = it.toMutableList()
                    }
                }
                hadAddFolderList?.let {
                    if (it.isNotEmpty()) {
                        strHasKnowledgeBaseList = it
                    }
                }
            }
            // The coroutine resumes after a network call, by which time the host may be gone;
            // showing on a destroyed FragmentManager is skipped.
            if (fm.isDestroyed) {
                return@launch
            }
            dialog.show()
        }
    }

    /**
     * The new folder is created with kind "FOLDER_CONVENIENT". On success it is prepended to mList
     * as a USER folder with empty and zero placeholder fields, and the add or copy then targets it
     * at once. Both failure paths toast retMsg or a default; in the null-response branch data is
     * null, so the default text is shown.
     */
    private fun createKnowledgeFolder(folderName: String) {
        mainScope.launch {
            val data = mBaseRepository.createKnowledgeFolder(folderName, "FOLDER_CONVENIENT")
            data?.run {
                if (this.data != null) {
                    mList.add(
                        0,
                        KnowledgeFolderItem(
                            this.data?.folderId.orEmpty(),
                            this.data?.folderName.orEmpty(),
                            "", 0,
                            FolderType.USER.name
                        )
                    )
                    addOrCopyKnowledgeBase(this.data?.folderId, this.data?.folderName)
                } else {
                    toast(this.retMsg ?: "创建知识库失败")
                }
            } ?: kotlin.run {
                toast(data?.retMsg ?: "创建知识库失败")
            }
        }
    }

    /**
     * listOfNotNull turns a null target id into an empty list. TYPE_ADD saves docId with type;
     * TYPE_COPY sends ids as strings from fromFolderId. Success needs non-null data and result ==
     * true, then it calls the callback, toasts, dismisses and posts the refresh event.
     */
    private fun addOrCopyKnowledgeBase(toFolderId: String?, toFolderName: String?) {
        mainScope.launch {
            when (dialogType) {
                DialogType.TYPE_ADD -> {
                    val data = mFolderRepository.saveKnowledgeContent(docId, type, listOfNotNull(toFolderId))
                    data?.run {
                        if (this.data != null && this.data?.result == true) {
                            mSureMethod?.invoke(true, toFolderId, toFolderName)
                            toast("加入成功！")
                            dialog.dismiss()
                            EventBus.getDefault().post(NotifyRefreshKnowledgeBaseEvent())
                        } else {
                            toast(retMsg ?: "加入失败，请重试！")
                        }
                    } ?: run {
                        mSureMethod?.invoke(false, null, null)
                        toast("加入失败，请重试！")
                    }
                }
                DialogType.TYPE_COPY -> {
                    // A null ids list passes null to the repository.
                    val data = mFolderRepository.moveKnowledgeContents(ids?.map { it.toString() }, fromFolderId, listOfNotNull(toFolderId))
                    data?.run {
                        if (this.data != null && this.data?.result == true) {
                            mSureMethod?.invoke(true, toFolderId, toFolderName)
                            toast("复制成功！")
                            dialog.dismiss()
                            EventBus.getDefault().post(NotifyRefreshKnowledgeBaseEvent())
                        } else {
                            toast(retMsg ?: "复制失败，请重试！")
                        }
                    } ?: run {
                        mSureMethod?.invoke(false, null, null)
                        toast("复制失败，请重试！")
                    }
                }
            }
        }
    }

    /**
     * Selects both the default heading and which repository call confirm makes.
     */
    enum class DialogType {
        TYPE_ADD, // 加入知识库
        TYPE_COPY // 复制到知识库
    }
}
