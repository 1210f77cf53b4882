/*
 * Demo screen for DX cards and DX dialogs. Each of the three buttons opens the
 * "/native/dialog/page" route with a string map. The first button sends data that the view model
 * already fetched. The other two send mtop request details so the dialog page can fetch its own
 * data. Two card views are added: one shows the view model's dataJson through a LiveData observer,
 * and the other is bound once to a cached template and fixed JSON. The observed card is built
 * before requestDxData is called, so the response always reaches an attached observer.
 */
package com.briretec.llm.assistant.main.home

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.briretec.ahdxcontainer.bean.AHDXCTemplateInfo
import com.briretec.llm.assistant.dx.AicDXCardView
import com.briretec.llm.assistant.dx.DxTemplateCache
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.open
import com.briretec.llm.assistant.mvvm.SimpleBaseActivity
import com.briretec.router.core.AHRouter
import com.taobao.selvodor.GlobalConfig
import com.taobao.android.dinamicx.template.download.DXTemplateItem

@Route(path = "/main/dx_demo")
class DxDemoActivity: SimpleBaseActivity<DxDemoViewModel>() {
    override fun getViewModelClass(): Class<DxDemoViewModel> = DxDemoViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dx_demo)
        // Every key of viewModel.config is copied as a string. config stays null until
        // requestDxData succeeds, so a tap before that sends only dialogType and dxJSONData.
        findViewById<View>(R.id.dx_demo_btn).click {
            val application = GlobalConfig.getApplication()
            val config = mutableMapOf<String, String>()
            viewModel.config?.let { globalConfig ->
                globalConfig.keys.forEach { key ->
                    config[key] = globalConfig.getString(key)
                }
            }
            // These are written after the copy, so they override any keys of the same name from
            // the global config. A null dataJson is sent as an empty string.
            config["dialogType"] = "DX"
            config["dxJSONData"] = viewModel.dataJson.value.orEmpty()
            AHRouter.open(application, "/native/dialog/page", config)
        }
        findViewById<View>(R.id.dx_demo_btn2).click {
            // This button and the next differ only in sceneType and in the extra mtop parameter
            // they pass.
            requestAndShowDxDialog(
                sceneType = "ahaic_dx_dialog_demo",
                mtopParams = JSONObject().apply {
                    put("type", "ahaic_dx_dialog_demo")
                }
            )
        }
        findViewById<View>(R.id.dx_demo_btn3).click {
            requestAndShowDxDialog(
                sceneType = "ah_aic_home_dx_remind",
                mtopParams = JSONObject().apply {
                    put("entryType", "coldStart")
                }
            )
        }
        // The card stays GONE until dataJson holds a non-empty value.
        findViewById<FrameLayout>(R.id.dx_card_container).addView(buildDxCardView(), FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        // This runs after buildDxCardView has registered its observer. The observer first sees the
        // initial "" and hides the card, then sees the response.
        viewModel.requestDxData()

        findViewById<FrameLayout>(R.id.fl_activity_dx_container).addView(buildActivityDxCardView(this), FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    private fun buildActivityDxCardView(context: Context): AicDXCardView {
        // 创建AicDXCardView实例
        val cardView = object : AicDXCardView(context) {
            override val engineIdentifier: String
                get() = "dxDemo"
        }
        // 使用测试数据绑定
        val item = JSON.parseObject(DxTemplateCache.getDxTemplate("ah_aic_mine_activity_bar"), DXTemplateItem::class.java)
        val data = JSON.parseObject("{\"activeList\":[{\"activeId\":\"0202\",\"needAudit\":\"false\",\"content\":\"{\\\"rewardType\\\":\\\"VIP_CARD_PACKAGE\\\",\\\"card_count\\\":3,\\\"card_type\\\":\\\"MONTH\\\",\\\"vipSource\\\":5,\\\"EXCHANGE_END_DATE\\\":\\\"20260220\\\",\\\"NATIVE_DESCRIPTION\\\":\\\"5张新春VIP卡速赠好友！\\\",\\\"HIGHLIGTH_DESCRIPTION\\\":\\\"2个月VIP\\\",\\\"NATIVE_DESCRIPTION_2\\\":\\\"\\\",\\\"ROUTER\\\":\\\"https://pre.gift-portal.example/app/msg-app/gift\\\",\\\"ICON\\\":\\\"https://img.cdn-host.example/imgextra/i4/O1CN01NhRJc71bQH6zjfa4q_!!6000000003459-2-tps-390-132.png\\\"}\",\"activityType\":\"NEW_YEAR_0202\",\"whetherOuter\":\"false\",\"activeName\":\"新春活动_祝福语送会员卡包\"}]}")
        cardView.bindData(item, data, 320.dp2px(), -1)
        return cardView
    }

    private fun buildDxCardView(): AicDXCardView {
        val dxCardView = object : AicDXCardView(this) {
            override val engineIdentifier: String
                get() = "dxDemo"
        }
        // A null or empty value hides the card. Otherwise the value is parsed, its "templateInfo"
        // object is converted to AHDXCTemplateInfo for the template item, and the whole object is
        // bound as the card's data.
        viewModel.dataJson.observe(this) {
            if (it.isNullOrEmpty()) {
                dxCardView.visibility = View.GONE
            } else {
                dxCardView.visibility = View.VISIBLE
                val jsonObject = JSON.parseObject(viewModel.dataJson.value)
                val templateInfo = JSON.parseObject(jsonObject.getJSONObject("templateInfo").toJSONString(), AHDXCTemplateInfo::class.java)
                dxCardView.bindData(templateInfo.getDXTemplateItem(), jsonObject, -1, -1)
            }
        }
        return dxCardView
    }

    /**
     * 请求 DX 弹窗数据并拉起原生弹窗
     *
     * @param sceneType 对应接口的 sceneType，同时作为弹窗路由中的 sceneType
     * @param mtopParams 额外的 mtopParams 字段，会自动补充 deviceType=APP
     */
    private fun requestAndShowDxDialog(
        sceneType: String,
        mtopParams: JSONObject = JSONObject()
    ) {
        // The map carries everything the dialog page needs to run the request itself: the API
        // name, the version, the sceneType, and mtopParams serialized as a JSON string.
        val config = hashMapOf<String, String>().apply {
            put("dialogType", "DX")
            put("sceneType", sceneType)
            put("mtopName", "mtop.briretec.mobile.app.card.getDataSourceData")
            put("mtopVersion", "1.0")
            // Inside this block, put resolves to JSONObject.put, so deviceType is added to the
            // caller's mtopParams object and not to the map. It is added before toJSONString, so
            // the serialized string includes it.
            mtopParams.apply {
                put("deviceType", "APP")
            }
            put("mtopParams", mtopParams.toJSONString())
        }
        open("/native/dialog/page", paramMap = config)
    }
}
