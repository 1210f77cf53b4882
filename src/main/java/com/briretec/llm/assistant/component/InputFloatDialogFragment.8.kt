package com.briretec.llm.assistant.component

import android.Manifest
import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.net.toUri
import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.search.SearchSuggestionRepository
import com.briretec.llm.assistant.main.utils.CatchUtils
import com.briretec.llm.assistant.main.utils.ChatInfoCache
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.hideSoftInput
import com.briretec.llm.assistant.main.utils.requestPermission
import com.briretec.llm.assistant.main.utils.showSoftInput
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.llm.assistant.main.utils.trackExposure
import com.briretec.llm.assistant.main.views.SpacingLinearLayout
import com.briretec.llm.assistant.mvvm.BaseDialogFragment
import com.briretec.llm.assistant.tasks.SecureTaskHelper

/**
 * 输入浮窗对话框
 *
 * 特点：
 * - Dialog 形式展示，背景可点击关闭
 * - 输入内容与已选图片缓存在 ChatInfoCache，重新打开后恢复
 */
class InputFloatDialogFragment : BaseDialogFragment<SearchSuggestionRepository, SessionInputViewModel>() {

    /**
     * Only KEYBOARD, PANEL, VOICE and KEYBOARD_AND_VOICE get special handling when the dialog
     * opens.
     */
    enum class Mode {
        KEYBOARD,
        PANEL, //面板
        PIC,//相册
        NONE,//初始化无
        CAMERA,//相机
        KEYBOARD_AND_VOICE,//键盘语音
        VOICE,//语音
        PANEL_AND_VOICE //面板语音
    }

    //输入框中hint
    var mHint: String = ""

    //是否需要 dismiss
    var isNeedDismiss = true
    //是否首次进入
    var isFirstEnter = false
    //页面打开方式
    var initialMode: Mode = Mode.KEYBOARD

    private var onBuildPanel: ((SlidingPanelView) -> Unit)? = null

    private lateinit var slidingPanel: SlidingPanelView
    private lateinit var flInput: FrameLayout
    lateinit var clInput: ConstraintLayout
    private lateinit var clTitle: ConstraintLayout
    private lateinit var ivLogoMirror: View
    private lateinit var ivVoice: IconFont
    lateinit var etInput: EditText
    lateinit var ivSend: View
    lateinit var searchBox: ConstraintLayout
    lateinit var ivAddOrDelete: View
    private lateinit var llEtInput: LinearLayout
    private lateinit var tvHoldTalk: TextView

    lateinit var albumPanel: AlbumPanelView
    private lateinit var panelContent: SlidingPanelContentView
    private lateinit var clInputArea: ConstraintLayout
    lateinit var chatImgList: ChatImageListView

    /**
     * 0 means no anchor size was given, and the layout keeps its own height.
     */
    private var anchorHeight: Int = 0
    private var anchorScreenY: Int = 0

    /**
     * 0 or less means the bottom height is not known yet. Text changes skip the relayout until
     * then.
     */
    private var currentBottomHeight = 0

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logDarkModeState("onViewCreated.begin", view)

        flInput = view.findViewById<FrameLayout>(R.id.fl_input)
        clTitle = view.findViewById<ConstraintLayout>(R.id.cl_title)
        ivLogoMirror = view.findViewById<View>(R.id.iv_logo_mirror)
        clInput = view.findViewById<ConstraintLayout>(R.id.cl_input)
        clInputArea = view.findViewById<ConstraintLayout>(R.id.cl_input_area)
        ivVoice = view.findViewById<IconFont>(R.id.iv_voice)
        ivSend = view.findViewById<View>(R.id.iv_send)
        chatImgList = view.findViewById<ChatImageListView>(R.id.chat_img_list)
        view.findViewById<SpacingLinearLayout>(R.id.ll_space).setChildSpacingDp(18)
        searchBox = view.findViewById<ConstraintLayout>(R.id.input_float_search_box)
        etInput = view.findViewById<EditText>(R.id.et_input_float)
        panelContent = view.findViewById<SlidingPanelContentView>(R.id.panel_content)
        ivAddOrDelete = view.findViewById<View>(R.id.iv_add_or_delete)
        llEtInput = view.findViewById<LinearLayout>(R.id.ll_et_input)
        tvHoldTalk = view.findViewById<TextView>(R.id.tv_hold_talk)
        // Returning true consumes every touch, so this view gets no click or long-press of its
        // own. The callback clears isNeedDismiss.
        tvHoldTalk.setOnTouchListener { v, event ->
            asrController.handleHoldToTalkTouch(v, event, context, viewModel) {
                isNeedDismiss = false
            }
            true
        }

        view.findViewById<View>(R.id.back_view).click {
            playExitAndDismiss()
        }
        handleAddOrDelete(true, true)
        flInput.click {
            etInput.showSoftInput()
        }
        view.findViewById<View>(R.id.iv_back).click {
            playExitAndDismiss()
        }
        // Consumes every touch, so all press handling for the voice icon goes through
        // asrController.
        ivVoice.setOnTouchListener { v, event ->
            asrController.handleVoiceButtonTouch(v, event, context, viewModel) {
                isNeedDismiss = false
            }
            true
        }
        handleAsr(true, true)
        ivSend.click {
            //发送按钮点击
            if (chatImgList.checkFileUploadStatus()) {
                etInput.hideSoftInput()
                asrController.stopAsr()
                closeQaModeAndTransition(true)
            }
        }

        if (mHint.isNotBlank()) {
            etInput.hint = mHint
        }

        etInput.maxLines = 5
        etInput.minLines = 2
        // Long text wraps instead of scrolling sideways. With minLines 2 and maxLines 5 the box
        // grows to five lines, then scrolls.
        etInput.setHorizontallyScrolling(false)
        // Input beyond qaMaxQueryLen is cut off, pasted text included.
        etInput.filters = arrayOf(InputFilter.LengthFilter(CatchUtils.qaMaxQueryLen))

        // 设置输入变化监听
        etInput.addTextChangedListener(asrController.createInputTextWatcher { })

        etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Whitespace-only text counts as empty and hides the send button.
                if (etInput.text.toString().isBlank()) {
                    ivSend.visibility = View.GONE
                } else {
                    ivSend.visibility = View.VISIBLE
                }
                // Cached on every change so reopening restores the draft.
                ChatInfoCache.setUserChat(etInput.text.toString())

                //底部高度尚未确定时不更新布局
                if (currentBottomHeight <= 0) return

                //首次进入时不更新布局
                if (isFirstEnter) return

                // Runs only once the bottom height is known (above 0) and not on first entry. The
                // draft has already been cached before those checks return.
                updateSearchBoxHeight()
            }

        })

        slidingPanel = view.findViewById(R.id.sliding_panel)
        albumPanel = view.findViewById<AlbumPanelView>(R.id.album_panel).apply {
            // The selection is reloaded from ChatInfoCache before every album open so it matches
            // the cached images. A null imgLocalUri maps to a null Uri.
            setSelectedPhotos(
                CatchUtils.maxImgCount,
                ChatInfoCache.all.map {
                    Pair(it.imgLocalPath, it.imgLocalUri?.toUri())
                }
            )
            //同步已选图片到图片列表
            setOnSelectionChanged {
                asrController.stopAsr()
                chatImgList.syncFiles(it)
            }
            setOnConfirmUpload {
                asrController.stopAsr()
                chatImgList.syncFiles(it)
            }
            //模式切换时重置占位UI
            setOnStandaloneStateChanged { isBig, photoCount ->
                panelContent.resetPhotoPlaceHolderUI(isBig, photoCount)
                if (isBig) {
                    // 0° shows the plus. 45°, set here and when the panel is shown, turns it into
                    // a close mark.
                    ivAddOrDelete.rotation = 0f
                    asrController.stopAsr()
                    initialMode = Mode.PIC
                    isNeedDismiss = false
                } else {
                    ivAddOrDelete.rotation = 45f
                }
            }
            setOnExpandStateChanged {
                if (it) {
                    //设置光标到末尾
                    etInput.setSelection(etInput.text.length)
                }
            }
            setOnTakeCamera { files, isAdd ->
                initialMode = Mode.CAMERA
                asrController.stopAsr()
                if (isAdd) {
                    chatImgList.addFiles(files)
                }
            }
        }

        //主动拉起面板（相册加本地等）
        chatImgList.setOnPlaceholderClick {
            albumPanel.setSelectedPhotos(
                CatchUtils.maxImgCount,
                ChatInfoCache.all.map {
                    Pair(it.imgLocalPath, it.imgLocalUri?.toUri())
                }
            )
            asrController.stopAsr()
            //面板未展开时切换为相册模式
            if (slidingPanel.visibleHeight <= 0) {
                initialMode = Mode.PIC
                isNeedDismiss = false
            }
            albumPanel.expand(slidingPanel.visibleHeight <= 0)
        }
        chatImgList.setOnContentSizeCallBack {
            //更新父容器区域大小
            updateSearchBoxHeight(false)
        }
        chatImgList.setOnPreviewStatus {
            // Opening a preview clears isNeedDismiss. Closing it sets the flag back to true,
            // overwriting any earlier false.
            isNeedDismiss = !it
        }
        panelContent.setPhotoPathCallBack {
            asrController.stopAsr()
            chatImgList.addFiles(it)
        }
        //用户操作单张占位点击事件
        panelContent.setOnPhotoClick {
            asrController.stopAsr()
            isNeedDismiss = false
            requestPermission(
                requireContext(),
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                onGranted = {
                    //获取相册权限成功
                    albumPanel.visibility = View.VISIBLE
                    albumPanel.setSelectedPhotos(
                        CatchUtils.maxImgCount,
                        ChatInfoCache.all.map {
                            Pair(it.imgLocalPath, it.imgLocalUri?.toUri())
                        }
                    )
                    albumPanel.expand(true)
                },
                onDenied = {
                    Toast.makeText(requireContext(), R.string.ah_aic_permissions_denied_qa, Toast.LENGTH_SHORT).show()
                }
            )
        }

        //处理加号点击
        ivAddOrDelete.click {
            trackClicked(
                "/BrireTecMall.ali_dr.pic",
                "/BrireTecMall.ali_dr.pic_img_select",
                a2jkSpm = "a2jk0e.pic.img.select"
            ) {
                put("chatId", viewModel.chatId)
                put("user_chat", etInput.text.toString())
                put("featureId", viewModel.featureId)
                put("chatSource", viewModel.chatSource.getText())
            }
            asrController.stopAsr()
            // Only logged-out users clear isNeedDismiss before secureExecute. Logged-in users keep
            // its current value.
            if (!DoctorInfoCacheManager.getInstance().isLogin) {
                isNeedDismiss = false
            }
            SecureTaskHelper.secureExecute(requireContext(), success = {
                //登录成功回调
                if (chatImgList.getFiles().size >= CatchUtils.maxImgCount) {
                    //图片超限时，直接唤起相机
                    panelContent.visibility = View.VISIBLE
                    panelContent.openCamera()
                    slidingPanel.show()
                } else {
                    albumPanel.visibility = View.VISIBLE
                    albumPanel.setSelectedPhotos(
                        CatchUtils.maxImgCount,
                        ChatInfoCache.all.map {
                            Pair(it.imgLocalPath, it.imgLocalUri?.toUri())
                        }
                    )
                }
            })
        }

        //更新ui
        if (anchorHeight > 0) {
            searchBox.layoutParams = searchBox.layoutParams.apply {
                height = anchorHeight
            }
        }
        (searchBox.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = anchorScreenY
        // Needed because topMargin is changed on the existing params object without reassigning
        // it.
        searchBox.requestLayout()

        //构建外部面板内容
        onBuildPanel?.invoke(slidingPanel)
        slidingPanel.setOnShown {
            ivAddOrDelete.animate().rotation(45f).setDuration(250).start()
            animateSearchBoxTo(slidingPanel.visibleHeight)
            handleMultiModalShowTip()

        }
        albumPanel.bindSlidingPanel(slidingPanel, panelContent)

        //回车发送消息(非换行操作)
        etInput.setOnEditorActionListener { _, actionId, event ->
            if (event?.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                closeQaModeAndTransition(true)
            }
            // Only IME_ACTION_DONE is reported as handled. An Enter key-down sends whatever the
            // actionId is, and a null event never sends here.
            actionId == EditorInfo.IME_ACTION_DONE
        }

        trackExposure(
            "/BrireTecMall.ali_dr.qa_inter",
            "/BrireTecMall.ali_dr.qa_inter_exp",
            a2jkSpm = "a2jk0e.qa_inter.exp"
        ) {
            putAll(getTrackParams())
            put("source", "main")
        }

        // 根据初始模式设置焦点和状态
        logDarkModeState("onViewCreated.beforeInitialMode", view, "initialMode=$initialMode")
        // Read once here. Later reassignments to PIC or CAMERA by album callbacks do not re-run
        // this. PIC, CAMERA, NONE and PANEL_AND_VOICE open with neither keyboard nor panel.
        when (initialMode) {
            Mode.KEYBOARD -> {
                // post defers the keyboard until the queued layout pass has run.
                etInput.post {
                    etInput.showSoftInput()
                }
            }
            Mode.PANEL -> slidingPanel.post {
                slidingPanel.show()
            }

            Mode.VOICE -> {
                etInput.post {
                    etInput.showSoftInput()
                }
            }

            Mode.KEYBOARD_AND_VOICE -> {
                ivVoice.setText(requireContext().resources.getString(R.string.ah_aic_iconfont_keyword))
                tvHoldTalk.visibility = View.VISIBLE
                etInput.post {
                    etInput.showSoftInput()
                }
            }

            else -> {
            }
        }
    }

}
