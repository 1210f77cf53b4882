/*
 * Drives an AHDXCFrameLayout for a named scene inside a Robolectric FragmentActivity, with
 * DxTestSupport supplying the scene data, and checks cards, paging, cache status and the tips
 * shown over cards. The open method builds the container and wires a listener that records each
 * layout result. It then attaches the container, starts loading and blocks until the first result
 * arrives. Tests raise tips by posting the kContainerShowTips notification with a card as the
 * render view, and find them in the container's tips group by tipsId.
 */
package com.briretec.ahdxcontainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briretec.ahdxcontainer.api.DXCEventListener;
import com.briretec.ahdxcontainer.utils.Constants;
import com.briretec.ahdxcontainer.view.AHDXCFrameLayout;
import com.briretec.ahdxcontainer.view.tips.AHTipsUtil;
import com.briretec.ahdxcontainer.view.tips.AHTipsView;
import com.briretec.dinamicX.event.AhEventContext;
import com.briretec.dinamicX.notification.AHDXNotificationCenterV2;
import com.briretec.client.view.recyclerview.AHLoadMoreRecyclerView;
import com.briretec.dinamicX.AlihDinamicXManager;
import com.briretec.dinamicX.DxTestSupport;
import com.briretec.dinamicX.wrapper.impl.MtopImpl;
import com.taobao.android.dinamicx.DXRootView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AHDXCFrameLayoutTest {
    /**
     * Holds layout result codes in arrival order. onRefreshNoData adds 0, so a scene without data
     * can record 0 before its end code.
     */
    private final List<Integer> layouts = new ArrayList<>();
    /**
     * Holds the type passed with each end-of-layout call, such as the cache status the cached test
     * checks.
     */
    private final List<String> statuses = new ArrayList<>();
    private FragmentActivity activity;

    @Before
    public void setUp() {
        // Runs before each test and ahead of building the activity, so every container is created
        // after the DinamicX support and request implementation are set.
        DxTestSupport.init(RuntimeEnvironment.getApplication());
        AlihDinamicXManager.getInstance().setMtopImpl(new MtopImpl());
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private AHDXCFrameLayout open(String sceneType) {
        return open(sceneType, false);
    }

    private AHDXCFrameLayout open(String sceneType, boolean readCache) {
        AHDXCFrameLayout container = new AHDXCFrameLayout(activity);
        container.setDxcEventListener(new DXCEventListener() {
            @Override
            public void ahDXCEndLayout(String type, int code) {
                layouts.add(code);
                statuses.add(type);
            }

            @Override
            public void onRefreshNoData(String msg) {
                layouts.add(0);
            }
        });
        container.setMtopInfoProvider(new AHDXCFrameLayout.AbsMtopInfoProvider() {
            @Override
            public String getSenceName() {
                return sceneType;
            }
        });
        activity.getLifecycle().addObserver(container);
        activity.setContentView(container, new FrameLayout.LayoutParams(-1, -1));
        container.initView(sceneType);
        container.initData(false, readCache);
        // Blocks until the listener has recorded a result, so callers can read index 0 of layouts
        // right away.
        DxTestSupport.await(() -> !layouts.isEmpty());
        return container;
    }

    @Test
    public void aSceneShowsItsFirstPageOfCardsAndLoadsTheNextPage() {
        AHDXCFrameLayout container = open("ah_mine_page");
        assertEquals(Integer.valueOf(Constants.LayoutResultCode.RESULT_SUCCESS), layouts.get(0));
        // The first page holds 20 cards, and the adapter must show all of them.
        assertEquals(20, container.getDataList().size());
        assertEquals("ah_mine_service_card", container.getDataList().get(0).templateInfo.name);
        assertEquals(20, container.getRealRecyclerView().getAdapter().getItemCount());

        ((AHLoadMoreRecyclerView) container.getRealRecyclerView()).doLoadMore();
        // Loading more appends a next page of 5 cards, so the list grows from 20 to 25 and the
        // last card is the 25th.
        DxTestSupport.await(() -> container.getDataList().size() > 20);
        assertEquals(25, container.getDataList().size());
        assertEquals("我的服务 25", container.getDataList().get(24).rawJsonObj.getString("title"));
    }

    @Test
    public void aCachedSceneShowsFromCacheFirstAndATipShowsUntilClosed() {
        open("ah_mine_page");
        // This condition never holds, so the call waits as long as DxTestSupport.await allows,
        // giving the first load time to finish before the second open.
        DxTestSupport.await(() -> false);
        // Clears the first open's statuses, so index 0 belongs to the second container.
        statuses.clear();
        AHDXCFrameLayout second = open("ah_mine_page", true);
        assertEquals(Constants.DataProviderStatus.STATUS_CACHE, statuses.get(0));

        AhEventContext eventContext = new AhEventContext();
        // The first card anchors the tip, and the payload uses the same sceneType as the opened
        // scene.
        eventContext.setRenderView(second.getRealRecyclerView().getChildAt(0));
        JSONObject tips = JSON.parseObject("{\"sceneType\":\"ah_mine_page\",\"tipsInfo\":{\"data\":{\"tipsTitle\":\"新服务上线\",\"tipsId\":\"t_new\"}}}");
        AHDXNotificationCenterV2.notify(eventContext, "kContainerShowTips", tips);
        ViewGroup tipsGroup = second.findViewById(R.id.ahdxc_container_tips);
        DxTestSupport.await(() -> AHTipsUtil.findTipsViewByTag(tipsGroup, "t_new") != null);
        AHTipsView tipsView = AHTipsUtil.findTipsViewByTag(tipsGroup, "t_new");
        assertEquals("新服务上线", ((TextView) tipsView.findViewById(R.id.tips_tv_title)).getText().toString());
        tipsView.findViewById(R.id.tips_iv_close).performClick();
        // Closing the tip records it as shown for this scene and tipsId.
        assertTrue(AHTipsUtil.isTipsShown("ah_mine_page", "t_new"));
    }

    @Test
    public void aShownTipReusedWithoutATitleStaysHiddenOnLaterLayouts() {
        AHDXCFrameLayout container = open("ah_mine_page");
        // Cards render empty here, so a top padding keeps the anchor card below the screen's top.
        container.getRealRecyclerView().setPadding(0, 100, 0, 0);
        DxTestSupport.await(() -> container.getRealRecyclerView().getChildAt(0).getTop() > 0);
        AhEventContext eventContext = new AhEventContext();
        eventContext.setRenderView(container.getRealRecyclerView().getChildAt(0));
        String tip = "{\"sceneType\":\"ah_mine_page\",\"tipsInfo\":{\"data\":{\"tipsTitle\":\"%s\",\"tipsId\":\"t_reuse\"}}}";
        AHDXNotificationCenterV2.notify(eventContext, "kContainerShowTips", JSON.parseObject(String.format(tip, "新服务上线")));
        ViewGroup tipsGroup = container.findViewById(R.id.ahdxc_container_tips);
        DxTestSupport.await(() -> AHTipsUtil.findTipsViewByTag(tipsGroup, "t_reuse") != null);
        AHTipsView tipsView = AHTipsUtil.findTipsViewByTag(tipsGroup, "t_reuse");
        tipsView.requestLayout();
        DxTestSupport.await(() -> tipsView.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, tipsView.getVisibility());

        // This reuses the same tipsId with an empty title, so the tip view already found is the
        // one checked.
        AHDXNotificationCenterV2.notify(eventContext, "kContainerShowTips", JSON.parseObject(String.format(tip, "")));
        DxTestSupport.await(() -> tipsView.getVisibility() != View.VISIBLE);
        tipsView.requestLayout();
        // The wait for VISIBLE is expected to run out; after the new layout pass the tip must
        // still be GONE.
        DxTestSupport.await(() -> tipsView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tipsView.getVisibility());
    }

    @Test
    public void aTipRemovedOnAResetNoLongerFollowsItsAnchor() {
        AHDXCFrameLayout container = open("ah_mine_page");
        container.getRealRecyclerView().setPadding(0, 100, 0, 0);
        DxTestSupport.await(() -> container.getRealRecyclerView().getChildAt(0).getTop() > 0);
        AhEventContext eventContext = new AhEventContext();
        eventContext.setRenderView(container.getRealRecyclerView().getChildAt(0));
        AHDXNotificationCenterV2.notify(eventContext, "kContainerShowTips", JSON.parseObject(
                "{\"sceneType\":\"ah_mine_page\",\"tipsInfo\":{\"data\":{\"tipsTitle\":\"新服务上线\",\"tipsId\":\"t_old\"}}}"));
        ViewGroup tipsGroup = container.findViewById(R.id.ahdxc_container_tips);
        DxTestSupport.await(() -> AHTipsUtil.findTipsViewByTag(tipsGroup, "t_old") != null);
        AHTipsView tipsView = AHTipsUtil.findTipsViewByTag(tipsGroup, "t_old");
        tipsView.requestLayout();
        DxTestSupport.await(() -> tipsView.getVisibility() == View.VISIBLE);
        // Records where the tip sits beside its anchor before the reset.
        float y = tipsView.getY();

        AHTipsUtil.resetShowdTipsByContainerId(container.getContainerID());
        AHTipsUtil.tryRemoveTips(container.getContainerID(), tipsGroup);
        container.getRealRecyclerView().setPadding(0, 200, 0, 0);
        // Pushing the list down another 100 px would move a tip still tied to its anchor. The wait
        // is expected to run out, and y must stay the same.
        DxTestSupport.await(() -> tipsView.getY() != y);
        assertEquals(y, tipsView.getY(), 0f);
    }

    @Test
    public void anEmptySceneOrAFailedRequestEndsTheLayoutWithoutCards() {
        AHDXCFrameLayout empty = open("ah_empty_scene");
        // An empty scene first calls onRefreshNoData, recorded as 0, and then ends the layout with
        // success and no cards.
        assertEquals(Arrays.asList(0, Constants.LayoutResultCode.RESULT_SUCCESS), layouts);
        assertEquals(0, empty.getDataList().size());

        layouts.clear();
        // An unknown scene makes the request fail, so the first recorded result is the network
        // error code.
        open("no_such_scene");
        assertEquals(Integer.valueOf(Constants.LayoutResultCode.RESULT_FAILED_NET_WORK_ERROR), layouts.get(0));
    }
}
