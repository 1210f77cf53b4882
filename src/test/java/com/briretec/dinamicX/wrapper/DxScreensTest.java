/*
 * Opens the card screens by their ARouter paths, or by an explicit intent when a class name is
 * given, and builds the started activity with Robolectric. It then waits until the
 * AHDXCFrameLayout inside the screen has loaded data. setUp initialises test support, the wrapper
 * and ARouter, then builds the launching activity that every route starts from. The tests cover
 * the dialog page for the DX and IMGS types and for an unknown type, the title and card count of
 * the nested, tab and single-activity pages, and pull-to-refresh reaching a listener set on the
 * nested and tab fragments.
 */
package com.briretec.dinamicX.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.briretec.ahdxcontainer.api.DXCEventListener;
import com.briretec.ahdxcontainer.view.AHDXCFrameLayout;
import com.briretec.dinamicX.DxTestSupport;
import com.briretec.dinamicX.R;
import com.briretec.dinamicX.common.dialog.AHDXDialogFragment;
import com.briretec.dinamicX.common.dialog.AHImgsDialogFragment;
import com.briretec.dinamicX.wrapper.container.AHCommonDXCNestedFragment;
import com.briretec.dinamicX.wrapper.container.AHCommonDXCTabFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The card screens, opened by their routes as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class DxScreensTest {
    /**
     * The launching activity; its shadow records the intent each route starts, and open reads that
     * intent back.
     */
    private Activity from;

    @Before
    public void setUp() {
        DxTestSupport.init(RuntimeEnvironment.getApplication());
        AHDXWrapper.getInstance().init(RuntimeEnvironment.getApplication());
        // ARouter must be initialised before open calls build on it.
        ARouter.init(RuntimeEnvironment.getApplication());
        from = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private FragmentActivity open(String path, Bundle extras) {
        // A leading slash marks an ARouter path; anything else is taken as a fully qualified
        // activity class name and started directly.
        if (path.startsWith("/")) {
            ARouter.getInstance().build(path).with(extras).navigation(from);
        } else {
            from.startActivity(new Intent().setClassName(from, path).putExtras(extras));
        }
        // Under Robolectric navigation only records the intent, so the screen is built here from
        // that intent and run through setup; if nothing was started this is null and getComponent
        // throws.
        Intent started = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> screen = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            // The cast expects every routed screen to be a FragmentActivity; a plain Activity
            // fails with ClassCastException.
            return (FragmentActivity) Robolectric.buildActivity(screen, started).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Depth-first search over children in index order that returns the first AHDXCFrameLayout
     * found, including the view itself, or null when the tree holds none.
     */
    private static AHDXCFrameLayout findContainer(android.view.View view) {
        if (view instanceof AHDXCFrameLayout) {
            return (AHDXCFrameLayout) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                AHDXCFrameLayout found = findContainer(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theDialogPageShowsTheScenesCardsFetchedByMtop() {
        Bundle extras = new Bundle();
        extras.putString("dialogType", "DX");
        extras.putString("mtopName", "mtop.briretec.mobile.app.card.getCommonData");
        extras.putString("mtopVersion", "1.0");
        extras.putString("sceneType", "ah_aic_vip_dialog");
        FragmentActivity dialog = open("/dialog/page", extras);
        // The dialog fragment is added after the activity starts, so the test waits for it before
        // taking fragment 0.
        DxTestSupport.await(() -> dialog.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof AHDXDialogFragment));
        Fragment shown = dialog.getSupportFragmentManager().getFragments().get(0);
        AHDXCFrameLayout container = findContainer(shown.getView());
        // Cards arrive asynchronously, and the first item's template name is expected to equal the
        // sceneType passed in.
        DxTestSupport.await(() -> container.getDataList() != null && !container.getDataList().isEmpty());
        assertEquals("ah_aic_vip_dialog", container.getDataList().get(0).templateInfo.name);
    }

    @Test
    public void theDialogPageShowsImagesAndRefusesAnUnknownType() {
        Bundle extras = new Bundle();
        extras.putString("dialogType", "IMGS");
        // Two image entries are given as a JSON array, and the adapter is expected to show one row
        // per entry, hence 2.
        extras.putString("imgData", "[{\"imgUrl\":\"https://img.example/a.png\",\"width\":300,\"height\":200},"
                + "{\"imgUrl\":\"https://img.example/b.png\",\"width\":300,\"height\":100}]");
        FragmentActivity dialog = open("/dialog/page", extras);
        DxTestSupport.await(() -> !dialog.getSupportFragmentManager().getFragments().isEmpty());
        AHImgsDialogFragment imgs = (AHImgsDialogFragment) dialog.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = imgs.getView().findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());

        Bundle wrong = new Bundle();
        wrong.putString("dialogType", "VIDEO");
        // An unrecognised dialogType makes the screen finish itself during setup.
        assertTrue(open("/dialog/page", wrong).isFinishing());
    }

    @Test
    public void theNestedTabAndSinglePagesShowTheirSceneUnderItsTitle() {
        Bundle extras = new Bundle();
        extras.putString("sceneType", "ah_mine_page");
        extras.putString("title", "我的服务");
        // The same extras drive all three pages: two ARouter paths and one activity named by its
        // class.
        for (String path : new String[]{"/dx/nestedDinamicContainer", "/dx/tabDinamicContainer",
                "com.briretec.dinamicX.wrapper.container.AHComonDXCActivity"}) {
            FragmentActivity page = open(path, extras);
            // The container is looked up again on each poll because it may not exist until the
            // fragment's view is created.
            DxTestSupport.await(() -> {
                AHDXCFrameLayout c = findContainer(page.getWindow().getDecorView());
                return c != null && c.getDataList() != null && !c.getDataList().isEmpty();
            });
            assertEquals("我的服务", ((TextView) page.findViewById(R.id.ah_common_dxc_fragment_title_text)).getText().toString());
            // All three pages load the same scene and are expected to hold 20 items each.
            assertEquals(20, findContainer(page.getWindow().getDecorView()).getDataList().size());
        }
    }

    /**
     * Works like the loop in the title test but without a title extra, and returns only once the
     * container holds data, so a later pull starts from a loaded list.
     */
    private FragmentActivity openScene(String path) {
        Bundle extras = new Bundle();
        extras.putString("sceneType", "ah_mine_page");
        FragmentActivity page = open(path, extras);
        DxTestSupport.await(() -> {
            AHDXCFrameLayout c = findContainer(page.getWindow().getDecorView());
            return c != null && c.getDataList() != null && !c.getDataList().isEmpty();
        });
        return page;
    }

    private static <T> T fragmentOf(FragmentActivity page, Class<T> type) {
        // get throws NoSuchElementException when no fragment of the requested type is attached.
        return type.cast(page.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    /** Records the refresh and the answers the page's listener hears after a pull on the page's list. */
    private static List<String> pullAndListen(FragmentActivity page, List<String> heard) {
        // autoRefresh triggers a refresh as if the list were pulled; the wait ends at two entries,
        // the refresh and its answer.
        findContainer(page.getWindow().getDecorView()).getSmartRefreshLayout().autoRefresh();
        DxTestSupport.await(() -> heard.size() >= 2);
        return heard;
    }

    /**
     * Only onRefresh and onRequestSuccess are overridden; each appends one line, so the list shows
     * both which callbacks ran and in what order.
     */
    private static DXCEventListener recorder(List<String> heard) {
        return new DXCEventListener() {
            @Override
            public void onRefresh() {
                heard.add("pulled");
            }

            @Override
            public void onRequestSuccess(String status, JSONObject data) {
                heard.add("answered " + status);
            }
        };
    }

    @Test
    public void aListenerSetOnTheNestedPageHearsItsPullToRefresh() {
        FragmentActivity page = openScene("/dx/nestedDinamicContainer");
        List<String> heard = new ArrayList<>();
        // The listener is set after the first load has finished, so only the pull's refresh and
        // its answer are recorded, with the success status expected to be refresh.
        fragmentOf(page, AHCommonDXCNestedFragment.class).setDXCEventListener(recorder(heard));
        assertEquals(Arrays.asList("pulled", "answered refresh"), pullAndListen(page, heard));
    }

    @Test
    public void aListenerSetOnTheTabPageHearsItsPullToRefresh() {
        FragmentActivity page = openScene("/dx/tabDinamicContainer");
        List<String> heard = new ArrayList<>();
        fragmentOf(page, AHCommonDXCTabFragment.class).setDXCEventListener(recorder(heard));
        assertEquals(Arrays.asList("pulled", "answered refresh"), pullAndListen(page, heard));
    }
}
