/*
 * Exercises the card engine that DxTestSupport starts with a recording router and tracker. The
 * tests cover what init registers globally, how templates are requested and downloaded, and what
 * the data parsers, event handlers, event chains, notification centers and abilities do. setUp
 * reinitialises the manager and takes its common engine plus a runtime context on a plain
 * FrameLayout; eval and post both go through that engine and context. Parsers are checked by their
 * return value, handlers and abilities by their effects: the routed and tracked lists, toasts, the
 * KV store read back through a parser, listeners and activity state.
 */
package com.briretec.dinamicX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.briretec.dinamicX.api.IDXDownloadListener;
import com.briretec.dinamicX.dataparser.DXDataParserAhEvaluator;
import com.briretec.dinamicX.dataparser.DXDataParserAhExCompareAppVersion;
import com.briretec.dinamicX.dataparser.DXDataParserAhExDiv;
import com.briretec.dinamicX.dataparser.DXDataParserAhReadCache;
import com.briretec.dinamicX.dataparser.DXDataParserAh_arrayAppend;
import com.briretec.dinamicX.dataparser.DXDataParserAh_getKVStorageValue;
import com.briretec.dinamicX.dataparser.DXDataParserAh_strReplace;
import com.briretec.dinamicX.dataparser.DXDataParserAh_subArray;
import com.briretec.dinamicX.dataparser.DXDataParserAh_urlDecode;
import com.briretec.dinamicX.dataparser.DXDataParserAh_urlEncode;
import com.briretec.dinamicX.dialog.LoadingDialog;
import com.briretec.dinamicX.dxeventchain.AhDelayAbility;
import com.briretec.dinamicX.dxeventchain.AhLoadingAbility;
import com.briretec.dinamicX.dxeventchain.AhNotificationAbility;
import com.briretec.dinamicX.dxeventchain.AhOpenUrlAbility;
import com.briretec.dinamicX.dxeventchain.AhPopAbility;
import com.briretec.dinamicX.dxeventchain.AhStorageAbility;
import com.briretec.dinamicX.dxeventchain.AhSwitchCaseAbility;
import com.briretec.dinamicX.event.AhEventContext;
import com.briretec.dinamicX.event.DXAhCustomEventEventHandler;
import com.briretec.dinamicX.event.DXAhSaveCacheEventEventHandler;
import com.briretec.dinamicX.event.DXAhToastEventHandler;
import com.briretec.dinamicX.event.DXAkOpenUrlEventHandler;
import com.briretec.dinamicX.event.DXViewDidAppearEventHandler;
import com.briretec.dinamicX.eventChain.DXAhEventChainEventHandler;
import com.briretec.dinamicX.notification.AHDXNotificationCenter;
import com.briretec.dinamicX.notification.AHDXNotificationCenterV2;
import com.briretec.dinamicX.notification.IAHDXNotificationListenerV2;
import com.briretec.dinamicX.template.DXTemplateResponse;
import com.briretec.dinamicX.template.IDXTemplateFetcherCallback;
import com.briretec.dinamicX.widget.DXAHTextViewWidgetNode;
import com.taobao.android.abilitykit.AKAbilityErrorResult;
import com.taobao.android.dinamicx.DXGlobalCenter;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.DinamicXEngine;
import com.taobao.android.dinamicx.eventchain.DXUIAbilityRuntimeContext;
import com.taobao.android.dinamicx.expression.event.DXEvent;
import com.taobao.android.dinamicx.template.download.DXTemplateItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The support lists are static and the manager is a singleton, so setUp clears the lists and runs
 * init again before every test.
 */
@RunWith(RobolectricTestRunner.class)
public class DinamicXEngineTest {
    private DinamicXEngine engine;
    private DXRuntimeContext context;

    @Before
    public void setUp() {
        DxTestSupport.init(RuntimeEnvironment.getApplication());
        engine = AlihDinamicXManager.getInstance().getCommonDxEngine();
        // The context has no template and a bare FrameLayout as its view, which is all the parsers
        // and handlers here need.
        context = engine.newRuntimeContext(RuntimeEnvironment.getApplication(), null, new FrameLayout(RuntimeEnvironment.getApplication()));
    }

    /**
     * Evaluates a data parser by its id against the shared context and returns its raw result, so
     * tests compare the exact boxed type, for example Float 3.33f rather than a double.
     */
    private Object eval(long parser, Object... args) {
        return engine.evalExpression(parser, args, context);
    }

    private void post(long handler, Object... args) {
        // Posts to a handler with a fixed DXEvent and fails if the engine reports the event
        // unhandled; idling the main looper runs whatever the handler posted before the test
        // checks its effects.
        assertTrue(engine.postEvent(handler, new DXEvent(18903999933159L), args, context));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initRegistersTheAppsWidgetsHandlersAndParsersAndEveryEngineGetsTheAbilities() {
        // These counts pin what init registers; adding or removing a widget, handler or parser
        // changes them. The widget looked up by id must build the app's text view node.
        assertEquals(8, DXGlobalCenter.getGlobalWidgetNodeMap().size());
        assertTrue(DXGlobalCenter.getGlobalWidgetNodeMap().get(4575948098108868563L).build(null) instanceof DXAHTextViewWidgetNode);
        assertEquals(7, DXGlobalCenter.getGlobalEventHandlerMap().size());
        assertEquals(22, DXGlobalCenter.getGlobalDataParserMap().size());

        // A second engine fetched by name must have the abilities too; running this ability shows
        // the toast given in msg.
        DinamicXEngine other = AlihDinamicXManager.getInstance().getDxEngine("dialog");
        JSONObject params = new JSONObject();
        params.put("msg", "from ability");
        other.getAbilityEngine().executeAbility(String.valueOf(4655236275558302043L), params, null, (type, result) -> { });
        assertEquals("from ability", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void requestedTemplatesAreDownloadedAndAFailedOneIsRetriedThreeTimes() {
        // Records each download callback with the first item's name, in the order the callbacks
        // arrive.
        List<String> heard = new ArrayList<>();
        IDXDownloadListener listener = new IDXDownloadListener() {
            @Override
            public void onSuccess(List<DXTemplateItem> items) {
                heard.add("ok " + items.get(0).name);
            }

            @Override
            public void onFailer(List<DXTemplateItem> items) {
                heard.add("fail " + items.get(0).name);
            }
        };
        AlihDinamicXManager.getInstance().registerDXDownloadListener(listener);
        // The fetcher answers at once with three templates: one with a URL, one with an empty URL
        // and one whose version is not a number. Only the first two are requested.
        AlihDinamicXManager.getInstance().setDxTemplateFetcher((names, callback) -> callback.onSuccess(JSON.parseObject(
                "{\"result\":[{\"templateList\":[{\"name\":\"ah_card\",\"version\":\"3\",\"url\":\"https://cdn.example/ah_card_3.zip\"},"
                        + "{\"name\":\"ah_broken\",\"version\":\"2\",\"url\":\"\"},{\"name\":\"ah_noversion\",\"version\":\"x\",\"url\":\"https://cdn.example/n.zip\"}]}]}",
                DXTemplateResponse.class)));
        List<String> answered = new ArrayList<>();
        AlihDinamicXManager.getInstance().requestTemplate(Arrays.asList("ah_card", "ah_broken"), new IDXTemplateFetcherCallback() {
            @Override
            public void onSuccess(DXTemplateResponse response) {
                answered.add("success");
            }

            @Override
            public void onError() {
                answered.add("error");
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        AlihDinamicXManager.getInstance().unRegisterDXDownloadListener(listener);

        // The caller hears success once. Downloads report ah_card once and ah_broken four times,
        // the first failure plus three retries. ah_noversion, never requested, is never heard.
        assertEquals(Arrays.asList("success"), answered);
        assertEquals(Arrays.asList("ok ah_card", "fail ah_broken", "fail ah_broken", "fail ah_broken", "fail ah_broken"), heard);
        // After the download, fetchTemplate finds ah_card at version 3 with the URL the fetcher
        // gave.
        DXTemplateItem wanted = new DXTemplateItem();
        wanted.name = "ah_card";
        wanted.version = 3;
        assertEquals("https://cdn.example/ah_card_3.zip", AlihDinamicXManager.getInstance().fetchTemplate(wanted).templateUrl);

        // A fetcher that errors makes requestTemplate call onError, and the check runs without
        // idling the looper, so this path must answer at once.
        AlihDinamicXManager.getInstance().setDxTemplateFetcher((names, callback) -> callback.onError());
        AlihDinamicXManager.getInstance().requestTemplate(Arrays.asList("ah_card"), new IDXTemplateFetcherCallback() {
            @Override
            public void onSuccess(DXTemplateResponse response) {
                answered.add("success");
            }

            @Override
            public void onError() {
                answered.add("error");
            }
        });
        assertEquals(Arrays.asList("success", "error"), answered);
    }

    @Test
    public void expressionParsersComputeTheirValueFromTheirArguments() {
        // 10 divided by 3, with 2 as the third argument, gives 3.33f, so the third argument sets
        // the decimal places. 5000 over 2 with no third argument gives 2500f. A zero divisor gives
        // Integer 0, not a float.
        assertEquals(3.33f, eval(DXDataParserAhExDiv.DX_PARSER_AHEXDIV, "10", "3", "2"));
        assertEquals(2500f, eval(DXDataParserAhExDiv.DX_PARSER_AHEXDIV, 5000, 2));
        assertEquals(0, eval(DXDataParserAhExDiv.DX_PARSER_AHEXDIV, 1, 0));
        JSONArray list = JSON.parseArray("[\"a\",\"b\",\"c\",\"d\"]");
        // The start is inclusive and the end exclusive: 1 to 3 on a,b,c,d gives b,c. An end past
        // the list, 3 to 9, gives null rather than a clipped list.
        assertEquals(JSON.parseArray("[\"b\",\"c\"]"), eval(DXDataParserAh_subArray.DX_PARSER_AH_SUBARRAY, list, 1, 3));
        assertNull(eval(DXDataParserAh_subArray.DX_PARSER_AH_SUBARRAY, list, 3, 9));
        assertEquals("a+b+c", eval(DXDataParserAh_strReplace.DX_PARSER_AH_STRREPLACE, "a-b-c", "-", "+"));
        // Form encoding: a space becomes + and & becomes %26; urlDecode reverses both.
        assertEquals("a+b%26c", eval(DXDataParserAh_urlEncode.DX_PARSER_AH_URLENCODE, "a b&c"));
        assertEquals("a b&c", eval(DXDataParserAh_urlDecode.DX_PARSER_AH_URLDECODE, "a+b%26c"));
        // Versions are compared part by part as numbers, so 2.10.0 is greater than 2.9.1: the
        // greater mode answers the string 1 and equal answers 0.
        assertEquals("1", eval(DXDataParserAhExCompareAppVersion.DX_PARSER_AHEXCOMPAREAPPVERSION, "greater", "2.10.0", "2.9.1"));
        assertEquals("0", eval(DXDataParserAhExCompareAppVersion.DX_PARSER_AHEXCOMPAREAPPVERSION, "equal", "2.10.0", "2.9.1"));
        // The array may arrive as a JSON string; appending 2 to it gives a JSON array.
        assertEquals(JSON.parseArray("[1,2]"), eval(DXDataParserAh_arrayAppend.DX_PARSER_AH_ARRAYAPPEND, "[1]", 2));
        // The evaluator parser calls the function registered under its first argument with the
        // remaining ones. An unknown name gives null, as does strReplace with too few arguments.
        AlihDinamicXManager.getInstance().registerEvaluator("sum", args -> (Integer) args[0] + (Integer) args[1]);
        assertEquals(5, eval(DXDataParserAhEvaluator.DX_PARSER_AHEVALUATOR, "sum", 2, 3));
        assertNull(eval(DXDataParserAhEvaluator.DX_PARSER_AHEVALUATOR, "unknown", 2, 3));
        assertNull(eval(DXDataParserAh_strReplace.DX_PARSER_AH_STRREPLACE, "only one"));
    }

    @Test
    public void eventHandlersOpenUrlsTrackRunCustomEventsSaveCacheAndToast() {
        // needLogin in the second argument becomes the router's login flag and the other pairs
        // become params. The third argument's spm goes to the tracker as a click; ev_ct does not
        // appear in its args, which stay empty.
        post(DXAkOpenUrlEventHandler.DX_EVENT_AKOPENURL, "https://h5.example/page", "needLogin=true;from=card", "spm=a.b.c;ev_ct=doc");
        assertEquals(Arrays.asList("https://h5.example/page login=true {from=card}"), DxTestSupport.routed);
        assertEquals(Arrays.asList("click a.b.c {}"), DxTestSupport.tracked);

        // The appear handler tracks an exposure under the spm, with the remaining pairs as args.
        post(DXViewDidAppearEventHandler.DX_EVENT_VIEWDIDAPPEAR, "spm=a.b.d;position=2");
        assertEquals("expose a.b.d {position=2}", DxTestSupport.tracked.get(1));

        List<Object> got = new ArrayList<>();
        Object owner = new Object();
        // A listener registered for an owner gets the arguments after the event name. Once the
        // owner is unregistered a second post reaches nobody, so only 5 is collected.
        AlihDinamicXManager.getInstance().registerCustomEventV2(owner, "like", (event, args, ctx) -> got.addAll(Arrays.asList(args)));
        post(DXAhCustomEventEventHandler.DX_EVENT_AHCUSTOMEVENT, "like", 5);
        AlihDinamicXManager.getInstance().unregisterCustomEventV2(owner);
        post(DXAhCustomEventEventHandler.DX_EVENT_AHCUSTOMEVENT, "like", 6);
        assertEquals(Arrays.asList(5), got);

        // A value saved under card1 and count reads back through the cache parser as the string 7.
        post(DXAhSaveCacheEventEventHandler.DX_EVENT_AHSAVECACHEEVENT, "card1", "count", "7");
        assertEquals("7", eval(DXDataParserAhReadCache.DX_PARSER_AHREADCACHE, "card1", "count"));

        post(DXAhToastEventHandler.DX_EVENT_AHTOAST, "saved");
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAtomEventChainRunsEachStepAndHandsOnToTheNext() {
        // The first step stores v1 under chain_k and names tell in next, so the toast step runs
        // after it; both effects are checked afterwards.
        post(DXAhEventChainEventHandler.DX_EVENT_AHEVENTCHAIN,
                "{\"identifier\":\"save\",\"type\":\"kv_storage\",\"params\":{\"key\":\"chain_k\",\"value\":\"v1\"},\"next\":[\"$(tell)\"]}",
                "{\"identifier\":\"tell\",\"type\":\"toast\",\"params\":{\"msg\":\"chain done\"}}");
        assertEquals("v1", eval(DXDataParserAh_getKVStorageValue.DX_PARSER_AH_GETKVSTORAGEVALUE, "chain_k", ""));
        assertEquals("chain done", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEventChainWhoseOnlyEventHasNoIdentifierDoesNotCrash() {
        // Passes as long as the post returns true without throwing.
        post(DXAhEventChainEventHandler.DX_EVENT_AHEVENTCHAIN, "{\"type\":\"toast\",\"params\":{\"msg\":\"plain\"}}");
    }

    @Test
    public void aListenerThatRemovesItselfWhenNotifiedLeavesTheNextOneNotified() {
        List<String> heard = new ArrayList<>();
        // The first listener removes itself while being notified, and the second must still be
        // called, so notify must not skip an entry when the list shrinks mid-loop.
        AHDXNotificationCenterV2.addListener("closeCard", new IAHDXNotificationListenerV2() {
            @Override
            public void onNotification(AhEventContext eventContext, JSONObject params) {
                heard.add("once");
                AHDXNotificationCenterV2.removeListener("closeCard", this);
            }
        });
        AHDXNotificationCenterV2.addListener("closeCard", (eventContext, params) -> heard.add("other"));
        AHDXNotificationCenterV2.notify(null, "closeCard", new JSONObject());
        assertEquals(Arrays.asList("once", "other"), heard);
    }

    @Test
    public void eventChainAbilitiesStoreSwitchNotifyOpenLoadPopAndDelay() {
        List<String> branches = new ArrayList<>();
        JSONObject params = JSON.parseObject("{\"key\":\"ability_k\",\"value\":\"v2\"}");
        // Storage writes value under key, read back through the KV parser; with no params it
        // returns an AKAbilityErrorResult.
        engine.getAbilityEngine().executeAbility(String.valueOf(AhStorageAbility.AHSTORAGE), params, null, null);
        assertEquals("v2", eval(DXDataParserAh_getKVStorageValue.DX_PARSER_AH_GETKVSTORAGEVALUE, "ability_k", ""));
        assertTrue(engine.getAbilityEngine().executeAbility(String.valueOf(AhStorageAbility.AHSTORAGE), new JSONObject(), null, null) instanceof AKAbilityErrorResult);

        // Switch-case finds caseValue among caseMap's values and calls back with the matching key,
        // onFree; a value matching none calls back with default.
        JSONObject cases = JSON.parseObject("{\"caseMap\":{\"onVip\":\"vip\",\"onFree\":\"free\"},\"caseValue\":\"free\"}");
        engine.getAbilityEngine().executeAbility(String.valueOf(AhSwitchCaseAbility.AHSWITCHCASE), cases, null, (type, r) -> branches.add(type));
        cases.put("caseValue", "other");
        engine.getAbilityEngine().executeAbility(String.valueOf(AhSwitchCaseAbility.AHSWITCHCASE), cases, null, (type, r) -> branches.add(type));
        assertEquals(Arrays.asList("onFree", "default"), branches);

        List<JSONObject> notified = new ArrayList<>();
        // Both notification centers receive the named notification; the second entry is the
        // content object, whose id is 9.
        AHDXNotificationCenter.addListener("refreshCard", notified::add);
        AHDXNotificationCenterV2.addListener("refreshCard", (eventContext, content) -> notified.add(content));
        engine.getAbilityEngine().executeAbility(String.valueOf(AhNotificationAbility.AHNOTIFICATION),
                JSON.parseObject("{\"name\":\"refreshCard\",\"content\":{\"id\":9}}"), new DXUIAbilityRuntimeContext(context), null);
        assertEquals(2, notified.size());
        assertEquals(9, notified.get(1).getIntValue("id"));

        // The url goes to the router with the data map as params; it is routed.get(0) because
        // setUp cleared the list.
        engine.getAbilityEngine().executeAbility(String.valueOf(AhOpenUrlAbility.AHOPENURL),
                JSON.parseObject("{\"url\":\"alidoctor://page.alidoctor/main/portal\",\"data\":{\"tab\":1}}"), null, null);
        assertEquals("alidoctor://page.alidoctor/main/portal {tab=1}", DxTestSupport.routed.get(0));

        // Loading and pop need a runtime context on a real activity: show and close toggle the
        // shared loading dialog, and pop finishes the activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DXUIAbilityRuntimeContext onPage = new DXUIAbilityRuntimeContext(engine.newRuntimeContext(activity, null, null));
        engine.getAbilityEngine().executeAbility(String.valueOf(AhLoadingAbility.AHLOADING), JSON.parseObject("{\"operate\":\"show\"}"), onPage, null);
        assertTrue(LoadingDialog.isDialogShowing());
        engine.getAbilityEngine().executeAbility(String.valueOf(AhLoadingAbility.AHLOADING), JSON.parseObject("{\"operate\":\"close\"}"), onPage, null);
        assertFalse(LoadingDialog.isDialogShowing());
        engine.getAbilityEngine().executeAbility(String.valueOf(AhPopAbility.AHPOP), new JSONObject(), onPage, null);
        assertTrue(activity.isFinishing());

        // Delay does not call back at once. The list still holds only the two switch branches
        // until the looper advances 500 ms, and then the delay callback type becomes the third
        // entry.
        engine.getAbilityEngine().executeAbility(String.valueOf(AhDelayAbility.AHDELAY), JSON.parseObject("{\"delayMs\":\"500\"}"), null, (type, r) -> branches.add(type));
        assertEquals(2, branches.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(AhDelayAbility.DELAY_CALL_BACK, branches.get(2));
    }
}
