package com.briretec.llm.assistant.main.chat

import android.os.Bundle
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.chat.adapter.ChatMessageAdapter
import com.briretec.llm.assistant.main.chat.cache.ChunkImgInfoManager
import com.briretec.llm.assistant.main.chat.view.ChatAnswerView
import com.briretec.llm.assistant.main.login.event.LoginDispatchEvent
import com.briretec.llm.assistant.main.payment.event.MemberPaySuccessEvent
import com.briretec.llm.assistant.main.share.RefImgCache
import com.briretec.llm.assistant.main.utils.ChatInfoCache
import com.briretec.llm.assistant.main.utils.StatusBarUtil
import com.briretec.llm.assistant.mvvm.BaseActivity
import com.taobao.login4android.broadcast.LoginAction
import de.greenrobot.event.EventBus

/**
 * 全能问答主页
 */
@Route(path = "/main/qa")
class AIAnswerChatActivity : BaseActivity<ChatRepository, AIAnswerChatViewModel>() {

    lateinit var adapter: ChatMessageAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The shared chat cache is cleared on entry as well as in onDestroy, so entries left by an
        // earlier page instance never show here.
        ChatInfoCache.clearAll()
        setupDisplayCutout()

        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_ai_answer_chat)
        StatusBarUtil.setTransparent(this, false)

        // isVoiceOpen arrives as a string: null or blank gives false, and otherwise only "true" in
        // any letter case gives true.
        viewModel.initParams(
            intent.getStringExtra("sessionId"),
            intent.getStringExtra("shareId"),
            intent.getStringExtra("sign"),
            intent.getStringExtra("isVoiceOpen").run { !isNullOrBlank() && toBoolean() }
        )

        initViews()
        initObservers()
        handleIntent()

        initTrackParams()
        asrController.preload()
    }

    override fun onDestroy() {
        super.onDestroy()
        ChunkImgInfoManager.clear()
        asrController.destroy()
        panelHost.detachKeyboard()
        // Drops the view model's reference to the adapter so it no longer holds this page's list
        // after destroy.
        viewModel.adapter = null
        EventBus.getDefault().unregister(this)
        ChatRecommendDataManager.clearCache()
        ChatInfoCache.clearAll()
        RefImgCache.clear()
    }

    fun onEventMainThread(event: MemberPaySuccessEvent) {
        viewModel.getBenefitInfo()
    }


    override fun onPause() {
        asrController.pause()
        // Refreshed on every pause; with no current session the previous value stays.
        viewModel.currentSession?.sessionId?.let {
            trackParams["session_id"] = it
        }
        super.onPause()
    }

    override fun spmB() = "qa"

    override fun pageName() = "/BrireTecMall.ali_dr.qa"

    fun onEventMainThread(event: LoginDispatchEvent) {
        // Only a successful login reacts: other login actions are ignored.
        if (event.loginAction == LoginAction.NOTIFY_LOGIN_SUCCESS) {
            viewModel.getBenefitInfo(false)
            ifShare.visibility = View.VISIBLE
            adapter.notifyDataSetChanged()
        }
    }

    companion object

    data class SelectInfo(val y: Int, val answerView: ChatAnswerView, val isQuery: Boolean)
}
