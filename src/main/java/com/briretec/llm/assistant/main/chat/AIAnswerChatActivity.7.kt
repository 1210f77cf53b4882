package com.briretec.llm.assistant.main.chat

import android.Manifest
import androidx.core.net.toUri
import com.alibaba.android.arouter.facade.annotation.Route
import com.briretec.llm.assistant.component.AHVoiceWaveView
import com.briretec.llm.assistant.component.PanelHostLayout
import com.briretec.llm.assistant.main.chat.view.ChatInputView
import com.briretec.llm.assistant.main.utils.CatchUtils
import com.briretec.llm.assistant.main.utils.ChatInfoCache
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.requestPermission
import com.briretec.llm.assistant.main.utils.showSoftInput
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.llm.assistant.main.utils.trackExposure
import com.briretec.llm.assistant.mvvm.BaseActivity

@Route(path = "/main/qa")
class AIAnswerChatActivity : BaseActivity<ChatRepository, AIAnswerChatViewModel>() {

    private lateinit var inputView: ChatInputView

    private fun setupInputCallbacks() {
        inputView.setVoiceMode(viewModel.mIsVoiceMode)
        inputView.setOnSendClick {
            val inputText = inputView.getInputText().trim()
            // Whitespace-only input is dropped before tracking, so the input and panels stay
            // untouched.
            if (inputText.isBlank()) return@setOnSendClick
            trackClicked(
                pageName = pageName(),
                trackCode = "/BrireTecMall.ali_dr.qa_inputbox_send",
                logKey = "a2jk0e.qa.inputbox.send",
                arg1 = { }
            )
            // Closes whichever of the panel or the keyboard is showing; any other mode is left as
            // it is.
            if (panelHost.mode == PanelHostLayout.Mode.PANEL) {
                panelHost.hidePanel()
            } else if (panelHost.mode == PanelHostLayout.Mode.KEYBOARD) {
                inputView.hideKeyboard()
            }
            // Copied into a new list before the input is cleared, so later changes to the cache do
            // not alter what is sent.
            val images = ChatInfoCache.getSuccessAll().toMutableList()
            inputView.clearInput()
            inputView.reset()
            // Passes null, not an empty list, when no speech recordings were uploaded.
            val ossKeyList=asrController.getAsrFileManager().getAsrOssKeyList().takeIf { it.isNotEmpty() }
            viewModel.sendMessage(inputText, "qa_bar", images, ossKeyList)
            // Runs after sending and gets the same trimmed text that was sent.
            asrController.getAsrFileManager().report(inputText)

        }
        inputView.setOnStopClick {
            viewModel.stopStreaming()
            trackClicked(
                pageName = pageName(),
                trackCode = "/BrireTecMall.ali_dr.qa_ai_summary_stop_clk",
                logKey = "a2jk0e.qa.ai_summary_stop.clk",
                arg1 = { }
            )
        }

        inputView.setOnContentSizeCallBack {selectedCount->
            asrController.pause()
            // Pushes the cached images to the album panel, capped at CatchUtils.getMaxImgCount();
            // an image without a local URI is passed with a null URI.
            albumPanel.setSelectedPhotos(CatchUtils.getMaxImgCount(), ChatInfoCache.getAll().map {
                it.imgLocalPath to it.imgLocalUri?.toUri()
            })
        }
        inputView.setOnMultiModalClick { isShow ->
            asrController.pause()
            if (isShow) {
                trackClicked(
                    pageName = "/BrireTecMall.ali_dr.pic",
                    trackCode = "/BrireTecMall.ali_dr.pic_img_select",
                    logKey = "a2jk0e.pic.img.select",
                    arg1 = { }
                )
                // Syncs the selection before the keyboard is hidden and the panel is shown.
                albumPanel.setSelectedPhotos(CatchUtils.getMaxImgCount(), ChatInfoCache.getAll().map {
                    it.imgLocalPath to it.imgLocalUri?.toUri()
                })

                inputView.hideKeyboard()
                panelHost.showPanel()
            } else {
                // Closing the image panel hands focus back to the soft keyboard.
                inputView.getEdittext().showSoftInput()
            }
        }
        inputView.setOnPlaceholderClick {
            asrController.pause()
            inputView.hideKeyboard()
            if (panelHost.mode == PanelHostLayout.Mode.PANEL) {
                // Panel already open, so it is collapsed rather than refilled.
                albumPanel.expand(false)
            } else {
                // No panel open: sync the current selection, then expand
                albumPanel.setSelectedPhotos(CatchUtils.getMaxImgCount(), ChatInfoCache.getAll().map {
                    it.imgLocalPath to it.imgLocalUri?.toUri()
                })
                albumPanel.expand(true)
            }
        }

        inputView.setOnShowOperation { showOperation ->
            if (showOperation){
                trackExposure(
                    pageName = "/BrireTecMall.ali_dr.qa_inter",
                    trackCode = "/BrireTecMall.ali_dr.qa_inter_exp",
                    logKey = "a2jk0e.qa_inter.exp",
                    arg1 = { },
                )
            }else{
                // Hiding the operation area also pauses voice recognition.
                asrController.pause()
            }
        }
        inputView.setOnHoldTalkLongPress {
            if (inputView.isDeepBreath()) {
                loge("--------->>>>> 大呼吸")
                voiceOverlay.apply {
                    // Deep-breath style fills the target: no wave inset, no bottom margin, no
                    // clipping or corner radius, and a cancel threshold of 40 instead of 20.
                    setWaveHeightAndHorizontalMargin(0f, 0)
                    setWaveMarginBottom(0)
                    setCancelThreshold(40f)
                    setBackgroundClipMode(AHVoiceWaveView.BackgroundClipMode.NONE)
                    setBackgroundCornerRadius(0f)
                    handleBreathStyle(AHVoiceWaveView.VoiceWaveBackBreathStyle.BIG)
                    showVoiceOverlay(
                        targetView = inputView.shadowView,
                        offsetYMode = false
                    )
                }
            } else {
                voiceOverlay.apply {
                    // Wave is 24.5dp shorter than the input view, with an 18.5dp side inset
                    // truncated to whole pixels.
                    setWaveHeightAndHorizontalMargin(
                        height = inputView.height- 24.5f.dp2px(),
                        horizontalMargin = (18.dp2px() + 0.5f.dp2px())
                            .toInt()
                    )
                    setWaveMarginBottom(0.5f.dp2px().toInt())
                    setCancelThreshold(20f)
                    setBackgroundClipMode(AHVoiceWaveView.BackgroundClipMode.TOP)
                    setBackgroundCornerRadius(14f)
                    handleBreathStyle(AHVoiceWaveView.VoiceWaveBackBreathStyle.SMALL)
                    showVoiceOverlay(
                        targetView = inputView.shadowView, offsetYMode = true
                    )
                }
            }
            // The overlay is styled and shown before voice recognition starts.
            asrController.handleVoiceClick()
        }
        inputView.setOnHoldTalkTouchMove { offsetY, diffY ->
            voiceOverlay.updateTouch(offsetY, diffY)
        }
        inputView.setOnHoldTalkRelease {
            voiceOverlay.handleOperationState()
        }

        inputView.setOnInputBoxClick {
trackClicked(
    pageName=pageName(),
    trackCode = "/BrireTecMall.ali_dr.qa_search_clk",
    logKey = "a2jk0e.qa.search.clk",
 arg1=   { }
)
        }


        albumPanel.run {
            setOnSelectionChanged {
                // Every image action below pauses voice recognition before the input view is
                // updated.
                asrController.pause()
                inputView.syncFiles(it)
            }
            setOnConfirmUpload {
                asrController.pause()
                inputView.syncFiles(it)
            }
            setOnTakeCamera { fileMap, isSelected ->
                asrController.pause()
                inputView.setPhotoCallBack(fileMap)
            }
        }
        panelContent.run {
            setPhotoPathCallBack  {
                asrController.pause()
                inputView.setPhotoCallBack(it)
            }
            setOnPhotoClick {
                asrController.pause()
                this@AIAnswerChatActivity.requestPermission(
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
                ) { }
            }
        }
    }


}
