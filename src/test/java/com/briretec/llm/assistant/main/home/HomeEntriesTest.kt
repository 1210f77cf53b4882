/*
 * Robolectric tests of ways into home other than its plain route, and of what home shows. They
 * cover a deep link asking for the input sheet, a picture sent from that sheet, a card's question
 * guide, a cached splash promo, signing out and deleting the account from the settings, the
 * campaign logo, the info-flow entry and two tool-row buttons. Every test starts with routes
 * registered and the doctor signed in. started() empties the queue of started intents, so tests
 * call it after setup and then expect exactly the screens their own taps start.
 */
package com.briretec.llm.assistant.main.home

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSONObject
import com.briretec.inspect.task.ARouterTask
import com.briretec.llm.assistant.component.GuideMaskOverlay
import com.briretec.llm.assistant.component.InputFloatDialogFragment
import com.briretec.llm.assistant.dx.PageEventDispatcher
import com.briretec.llm.assistant.main.DrEntryActivity
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.article.ReadArticleActivity
import com.briretec.llm.assistant.main.article.WebGlobals
import com.briretec.llm.assistant.main.channel.ChannelContentActivity
import com.briretec.llm.assistant.main.chat.AIAnswerChatActivity
import com.briretec.llm.assistant.main.knowledge.KnowledgeBaseActivity
import com.briretec.llm.assistant.main.network.model.SplashPromoOutData
import com.briretec.llm.assistant.main.search.SearchType
import com.briretec.llm.assistant.main.splash.SplashPromoManager
import com.briretec.llm.assistant.main.views.DudouAnimationConstraintLayoutNew
import com.briretec.router.core.AHRouter
import com.briretec.server.FileStore
import com.briretec.server.ServerData
import com.taobao.login4android.Login
import com.taobao.selvodor.view.widget.JKUrlImageView
import com.uc.pushbase.SharedPreferencesUtil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import com.taobao.mobile.dipei.login.SignIn
import com.taobao.mobile.dipei.login.fragment.AliDoctorHalfTransparentUserLoginActivity
import com.briretec.aichat.activity.SettingActivity
import com.briretec.llm.assistant.component.ChatImageListView
import com.briretec.llm.assistant.main.utils.ChatInfoCache
import com.briretec.llm.assistant.main.utils.ChatOssInfo
import com.briretec.llm.assistant.main.views.base.BaseDialog
import com.taobao.selvodor.business.GsonHelper
import java.io.File
import org.robolectric.shadows.ShadowDialog

/** Ways into the home screen besides its route (a link asking for the input sheet, a card's question guide, a splash promo); its logo and tool row. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MainActivityTest.ShadowGifViewUtils::class], instrumentedPackages = ["pl.droidsonroids.gif"], qualifiers = "w375dp-h812dp")
class HomeEntriesTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun boot() {
        // Route registration has to come before any ARouter or AHRouter navigation in the tests.
        ARouter.init(app)
        ARouterTask(0).apply { setApplication(app) }.run()
        SignIn.asTheDoctor()
        idle(200)
    }

    /**
     * Advances the looper clock by ms in 20 ms slices, running due tasks after each, with a short
     * real sleep so work on other threads can post back; idle(600) makes 30 slices, and a value
     * under 20 runs none.
     */
    private fun idle(ms: Long) {
        repeat((ms / 20).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

    /**
     * Pulls intents until the shadow returns null, so each call empties the queue and a second
     * call right after returns an empty list.
     */
    private fun started(): List<Intent> = generateSequence { shadowOf(app).nextStartedActivity }.toList()

    /**
     * String forms of every extra value, for checking that some extra holds a text without naming
     * its key; an intent without extras gives an empty list.
     */
    private fun Intent.values() = extras?.let { b -> b.keySet().map { b.get(it).toString() } }.orEmpty()

    /**
     * Builds home, lets its startup settle for 600 ms and discards whatever it started, leaving
     * the queue empty for the test's own taps.
     */
    private fun home(): MainActivity {
        val home = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        idle(600)
        started()
        return home
    }

    /**
     * Home's content is the MainFragment in the fragment container; the input sheet is one of its
     * child fragments.
     */
    private fun MainActivity.page() = supportFragmentManager.findFragmentById(R.id.fragment_container) as MainFragment

    /**
     * Depth-first, parent before children: returns the first view of the given type that passes
     * test, or null when none does.
     */
    private fun <T : View> find(root: View, type: Class<T>, test: (T) -> Boolean): T? {
        if (type.isInstance(root) && test(type.cast(root)!!)) return type.cast(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), type, test)?.let { return it }
        return null
    }

    @Test
    fun aLinkWithShowInputBringsHomeWithTheInputSheetWhoseSendAsksOnTheQaPage() {
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
        idle(600)
        started()
        val home = controller.get()
        AHRouter.open(app, "alidoctor://page.alidoctor/main/portal?showInput=1")
        idle(200)
        // single() fails if the link started anything besides the one home intent.
        val link = started().single()
        assertEquals(MainActivity::class.java.name, link.component!!.className)
        // home is single-task: the running screen gets the link
        controller.newIntent(link)
        idle(600)
        // The sheet exists only once the new intent has been handled, hence the 600 ms idle before
        // the lookup.
        val sheet = home.page().childFragmentManager.findFragmentByTag("INPUT_FLOAT") as InputFloatDialogFragment
        sheet.requireView().findViewById<EditText>(R.id.et_input_float).setText("心衰患者如何限盐？")
        sheet.requireView().findViewById<View>(R.id.iv_send).performClick()
        idle(300)
        val qa = started().single()
        assertEquals(AIAnswerChatActivity::class.java.name, qa.component!!.className)
        // The question reaches the Q&A page as some extra's value; its key is not checked.
        assertTrue(qa.values().toString(), qa.values().contains("心衰患者如何限盐？"))
    }

    @Test
    fun aPictureAttachedInHomesInputSheetGoesWithTheQuestionToTheQaPage() {
        val home = home()
        // The search box opens the same input sheet the link asks for.
        home.findViewById<View>(R.id.tv_search).performClick()
        idle(300)
        val sheet = home.page().childFragmentManager.findFragmentByTag("INPUT_FLOAT") as InputFloatDialogFragment
        val picture = File(app.cacheDir, "report.png")
        File("src/main/res/drawable/ah_aic_icon_zhy.png").copyTo(picture, overwrite = true) // a 24 x 24 PNG
        val row = sheet.requireView().findViewById<ChatImageListView>(R.id.chat_img_list)
        // One file, with null as the pair's second value; adding it starts the upload.
        row.addFiles(listOf(picture.path to null))
        val end = System.currentTimeMillis() + 10000
        // The upload completes off the main thread, so this polls for up to ten seconds until the
        // cache lists a finished upload.
        while (ChatInfoCache.getSuccessAll().isEmpty() && System.currentTimeMillis() < end) idle(100) // uploaded
        sheet.requireView().findViewById<EditText>(R.id.et_input_float).setText("这张报告正常吗？")
        sheet.requireView().findViewById<View>(R.id.iv_send).performClick()
        idle(300)
        val qa = started().single()
        assertEquals(AIAnswerChatActivity::class.java.name, qa.component!!.className)
        // The pictures travel as a JSON array in the ossInfoList extra; exactly one entry is
        // expected, keeping the local path and carrying a non-empty uploaded URL.
        val pictures = GsonHelper.getInstance().parseArray(qa.getStringExtra("ossInfoList"), ChatOssInfo::class.java)
        assertEquals(picture.path, pictures.single().imgLocalPath)
        assertTrue(pictures.single().ossUrl.isNotEmpty())
    }

    @Test
    fun aCardsQuestionGuideTypesTheQuestionOverTheSearchBoxAndAsksIt() {
        val home = home()
        val question = "高血压患者的降压目标是多少？"
        // a server-driven card's page event, as its action hands it to the page
        PageEventDispatcher.dispatch("MAIN_PAGE_QUESTION_REMIND", JSONObject().fluentPut("shouldRemind", true)
            .fluentPut("attribute", JSONObject().fluentPut("query", question)))
        // The guide types the question out, so the wait grows with its length: 14 characters give
        // 1000 + 60 × 14 = 1840 ms.
        idle(1000 + 60L * question.length)
        val decor = home.window.decorView
        // The mask is added to the window's decor view, not to home's own layout, so the search
        // starts there.
        val mask = find(decor, GuideMaskOverlay::class.java) { true }
        assertNotNull(mask)
        assertNotNull(find(mask!!, TextView::class.java) { it.text.toString() == question })
        find(mask, TextView::class.java) { it.text.toString() == "试一试提问" }!!.performClick()
        idle(200)
        val qa = started().single()
        assertEquals(AIAnswerChatActivity::class.java.name, qa.component!!.className)
        assertTrue(qa.values().contains(question))
        // Asking the question also takes the mask down.
        assertFalse(mask.isShowing())
    }

    @Test
    fun aCachedPromoShowsAtStartItsTapOpensItsLinkOnHomeAndTheServerNoLongerRunningItDropsIt() {
        // Saved before the entry screen is built, so its start finds the promo already cached; the
        // far-off expiry keeps the promo current.
        SplashPromoManager.save(SplashPromoOutData(imageUrl = "https://img.example/promo.png", type = "image",
            outlink = "alidoctor://page.alidoctor/main/font_size", expireTime = "2099-12-31 23:59:59", activityId = "promo-1"))
        val entry = Robolectric.buildActivity(DrEntryActivity::class.java).setup().get()
        idle(200)
        val promo = entry.findViewById<View>(R.id.splash_promo_image)
        assertEquals(View.VISIBLE, promo.visibility)
        // The manager tracks whether a promo is on screen; the tap clears that flag.
        assertTrue(SplashPromoManager.isShowingPromo())
        promo.performClick()
        idle(200)
        assertFalse(SplashPromoManager.isShowingPromo())
        // Drops what the tap started, so the list below holds only what home starts.
        started()

        // home opens the promo's page, then asks the server, which runs no promo now: the cache is dropped
        Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
        idle(600)
        // Home's only start is the promo's link target, and the cache is empty afterwards.
        assertEquals(listOf(FontSizeSettingsActivity::class.java.name), started().map { it.component!!.className })
        assertNull(SplashPromoManager.get())
    }

    @Test
    fun signingOutInTheSettingsRestartsHomeWhichShowsTheAppsLoginScreenWhereTheDoctorSignsInAgain() {
        home()
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.settings_logout_row).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_right).performClick() // 继续退出
        idle(200)
        // The restart is the last screen the sign-out starts; its openLogin flag is what makes
        // home ask for sign-in.
        val restart = started().last()
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        assertTrue(restart.getBooleanExtra("openLogin", false))
        assertNull(Login.getSid())
        // Home is built from the restart intent itself, so it sees openLogin.
        Robolectric.buildActivity(MainActivity::class.java, restart).setup()
        idle(300)
        assertNull(Login.getSid())
        // Peeked, not taken: the sign-in below acts on the login screen home started.
        assertEquals(AliDoctorHalfTransparentUserLoginActivity::class.java.name, shadowOf(app).peekNextStartedActivity()?.component?.className)
        SignIn.onTheScreenShown()
        assertNotNull(Login.getSid())
    }

    @Test
    fun anAccountDeletedInTheSettingsIsGoneSoHomesLoginScreenCannotSignItInAgain() {
        home()
        // The server's user is saved here and put back in finally, so later tests can still sign
        // in after this one deletes it.
        val user = ServerData.user()
        try {
            val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
            settings.findViewById<View>(R.id.settings_account_manager_row).performClick()
            idle(100)
            // The account page is built from the intent the settings row started, so it gets the
            // same extras.
            val page = Robolectric.buildActivity(AccountManagerActivity::class.java, started().last()).setup().get()
            page.findViewById<View>(R.id.settings_account_delete_row).performClick()
            idle(100)
            val sheet = page.supportFragmentManager.findFragmentByTag(BaseDialog.BASE_DIALOG_TAG) as BaseDialog
            sheet.requireView().findViewById<View>(R.id.tv_send).performClick()
            // home hears the deletion, signs out and starts afresh, asking for sign-in
            var restart: Intent? = null
            val end = System.currentTimeMillis() + 10000
            // Polls for up to ten seconds for a started intent with openLogin set; idle(100) runs
            // on every pass, after the lookup.
            while (restart == null && System.currentTimeMillis() < end) restart = started().lastOrNull { it.getBooleanExtra("openLogin", false) }.also { idle(100) }
            assertNull(Login.getSid())
            Robolectric.buildActivity(MainActivity::class.java, restart).setup()
            idle(300)
            SignIn.onTheScreenShown()
            // The deleted account cannot sign in again, so there is still no session.
            assertNull(Login.getSid())
        } finally {
            ServerData.get().put("user", user)
        }
    }

    @Test
    fun theServersCampaignLogoShowsFromTheNextVisitItsTapOpensItsPageAndWithoutOneTheBundledLogoShows() {
        // Serves the stored files the logo downloads through the test network.
        FileStore.serve()
        // the preference store the logo caches its campaign in, set up once the user consented (JKApplicationLike)
        SharedPreferencesUtil.init(app)
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
        idle(600)
        val logos = controller.get().findViewById<DudouAnimationConstraintLayoutNew>(R.id.main_animation_container)
        val logo = controller.get().findViewById<ImageView>(R.id.main_logo_img)
        // Bundled means both at once: the layout reports no remote logo, and the image view's
        // drawable came from the bundled logo resource.
        val bundled = { !logos.isShowRemoteLogo && shadowOf(logo.drawable).createdFromResId == R.drawable.ah_aic_main_logo }
        // the first visit fetches the campaign's image and shows the bundled logo meanwhile
        assertTrue(bundled())
        val folder = app.getExternalFilesDir("h_anim")!!
        val end = System.currentTimeMillis() + 30000
        // Waits up to 30 s for a file whose name does not end in .temp, so the check below reads a
        // file under its final name.
        while (folder.listFiles().orEmpty().none { !it.name.endsWith(".temp") } && System.currentTimeMillis() < end) idle(100)
        assertArrayEquals(FileStore.get("briretec-campaign", "home_doodle.png"), folder.listFiles()!!.first { !it.name.endsWith(".temp") }.readBytes())
        // The downloaded logo shows only from the next visit, which this pause and resume stand
        // for.
        controller.pause().resume()
        idle(300)
        assertTrue(logos.isShowRemoteLogo)
        assertNotEquals(R.drawable.ah_aic_main_logo, shadowOf(logo.drawable).createdFromResId)
        // Empties the queue so the logo's tap is the only start.
        started()
        logo.performClick()
        idle(200)
        val page = started().single()
        assertEquals(ReadArticleActivity::class.java.name, page.component!!.className)
        assertTrue(page.values().contains("doc-1"))

        // the server runs no campaign now: the visit after the one that learns it shows the bundled logo again
        val remind = ServerData.get().getJSONObject("reminds").getJSONObject("JOURNAL_HERO_IMAGE")
        // Without the attribute the remind carries no campaign; finally puts it back for the other
        // tests.
        val campaign = remind.remove("attribute")
        try {
            // The first resume learns there is no campaign, and the second shows the result.
            controller.pause().resume()
            idle(600)
            controller.pause().resume()
            idle(300)
            assertTrue(bundled())
        } finally {
            remind.put("attribute", campaign)
        }
    }

    @Test
    fun theInfoFlowEntryShowsTheDepartmentsNewPaperItsTapOpensItAndOnceReadItHides() {
        // the feed's read time, as its web page stores it (writeLocalStorage): 2023-01-01, before the cardiology paper doc-1
        val store = app.getSharedPreferences(WebGlobals.webSpName, 0)
        // The read time is epoch milliseconds stored as a string, earlier than the paper the feed
        // offers, so the paper counts as new.
        store.edit().putString(WebGlobals.feedLastReadTimeKey, "1672502400000").commit()
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
        idle(600)
        started()
        val entry = controller.get().findViewById<View>(R.id.cl_info_flow)
        assertEquals(View.VISIBLE, entry.visibility)
        // The entry's image URL must point at a file the test server holds.
        assertNotNull(FileStore.read(controller.get().findViewById<JKUrlImageView>(R.id.iv_info_flow).imageUrl))
        entry.performClick()
        idle(200)
        val page = started().single()
        assertEquals(ReadArticleActivity::class.java.name, page.component!!.className)
        assertTrue(page.values().contains("doc-1"))
        // read after it (2024-01-01): nothing newer, the next visit hides the entry
        store.edit().putString(WebGlobals.feedLastReadTimeKey, "1704038400000").commit()
        // With a read time after the paper, nothing is new, and the entry hides on the next
        // resume.
        controller.pause().resume()
        idle(300)
        assertEquals(View.GONE, entry.visibility)
    }

    @Test
    fun theToolRowsDrugSearchOpensTheDrugChannel() {
        val home = home()
        home.findViewById<View>(R.id.ll_search_drugs).performClick()
        idle(300)
        val page = started().single()
        assertEquals(ChannelContentActivity::class.java.name, page.component!!.className)
        // The drug channel is picked by the channelId extra, which must equal SearchType.DRUG's
        // type.
        assertEquals(SearchType.DRUG.type, page.getStringExtra("channelId"))
    }

    @Test
    fun theToolRowsPdfTranslationOpensTheKnowledgeBaseWherePdfsAreTranslated() {
        val home = home()
        home.findViewById<View>(R.id.ll_search_pdf_translation).performClick()
        idle(300)
        val page = started().single()
        assertEquals(KnowledgeBaseActivity::class.java.name, page.component!!.className)
        // The knowledge base learns it was opened for PDF translation from an extra holding
        // home_pdf_translation.
        assertTrue(page.values().toString(), page.values().contains("home_pdf_translation"))
    }
}
