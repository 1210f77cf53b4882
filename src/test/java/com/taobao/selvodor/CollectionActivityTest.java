/*
 * Opens the favourites screen through its router path and checks its lists against rows saved
 * straight to the test server. list finds the first fragment of a class that has a view, then
 * measures and lays out its RecyclerView at 1080 by 1920. rows turns that into an item count, or
 * -1 while no such list or adapter exists. Tests poll rows with BizTestSupport.waitFor because the
 * lists fill asynchronously. Covered are deletion through the long-press dialog, the saved-search
 * tab after recreation, and paging after a filter switch.
 */
package com.taobao.selvodor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.briretec.llm.assistant.main.R;
import com.briretec.server.AppServer;
import com.briretec.client.view.recyclerview.AHLoadMoreRecyclerView;
import com.taobao.mobile.dipei.login.LoginUtil;
import com.taobao.selvodor.dialog.CollectionHistoryOperationDialog;
import com.taobao.selvodor.fragment.CollectionArticleFragment;
import com.taobao.selvodor.fragment.CollectionSearchFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import com.taobao.mobile.dipei.login.SignIn;

/** Favourites, opened by their route: the article tab lists saved documents and deletes one through the operation dialog; the second tab lists saved searches. */
@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {

    @After
    public void logout() {
        // Signs out so the next test starts without a session.
        new LoginUtil().setWeedOut(null);
    }

    private static RecyclerView list(FragmentActivity page, Class<? extends Fragment> type) {
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                RecyclerView list = fragment.getView().findViewById(R.id.recyclerview);
                // Without an explicit measure and layout the RecyclerView has no size, so it binds
                // no view holders and findViewHolderForAdapterPosition would return null.
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 1920);
                return list;
            }
        }
        return null;
    }

    private static int rows(FragmentActivity page, Class<? extends Fragment> type) {
        RecyclerView list = list(page, type);
        // -1 tells an unbuilt list from an empty one, so a condition such as == 0 passes only once
        // the adapter exists.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static void save(String type, String title, String content) throws Exception {
        // Writes the favourite straight through the save API so the screen finds it on first load;
        // content is stored as a JSON string.
        AppServer.call("mtop.briretec.doctor.llm.user.collect.save", "1.0",
                new JSONObject().put("type", type).put("articleTitle", title).put("content", content).toString());
    }

    private static FragmentActivity openCollections() throws Exception {
        ARouter.init(RuntimeEnvironment.getApplication());
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Navigation only records the started intent. The target class is read from that intent,
        // and the activity is built with it.
        ARouter.getInstance().build("/collection/record").navigation(from);
        Intent started = shadowOf(from).getNextStartedActivity();
        return (FragmentActivity) Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
    }

    @Test
    public void savedDocumentIsListedAndDeletedThroughTheOperationDialog() throws Exception {
        SignIn.asTheDoctor();
        shadowOf(Looper.getMainLooper()).idle();
        save("GUIDE", "高血压防治指南", new JSONObject().put("docId", "g-1").put("title", "高血压防治指南").toString());
        // The INTEGRATED_SEARCH row is for the second tab, and the GUIDE row appears on the
        // article tab.
        save("INTEGRATED_SEARCH", "阿司匹林", "");

        FragmentActivity page = openCollections();

        BizTestSupport.waitFor(() -> rows(page, CollectionArticleFragment.class) > 0);
        // The count is captured so the deletion is checked as exactly one fewer row.
        int saved = rows(page, CollectionArticleFragment.class);
        // A long press on the first row opens the operation dialog, taken as the latest dialog
        // Robolectric recorded.
        list(page, CollectionArticleFragment.class).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(CollectionHistoryOperationDialog.class, dialog.getClass());
        dialog.findViewById(R.id.ah_aic_remove_collection).performClick();
        BizTestSupport.waitFor(() -> rows(page, CollectionArticleFragment.class) == saved - 1);

        ((ViewPager) page.findViewById(R.id.ah_aic_collection_vp)).setCurrentItem(1);
        // Moving the pager to page 1 shows the saved-search fragment, whose list is then waited
        // for.
        BizTestSupport.waitFor(() -> rows(page, CollectionSearchFragment.class) > 0);
        TextView row = list(page, CollectionSearchFragment.class).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.ah_aic_search_text);
        assertEquals("阿司匹林", row.getText().toString());
    }

    @Test
    public void theSavedSearchTabStillListsSavedSearchesAfterTheScreenIsRecreated() throws Exception {
        SignIn.asTheDoctor();
        shadowOf(Looper.getMainLooper()).idle();
        save("INTEGRATED_SEARCH", "布洛芬", "");
        ARouter.init(RuntimeEnvironment.getApplication());
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ARouter.getInstance().build("/collection/record").navigation(from);
        Intent started = shadowOf(from).getNextStartedActivity();
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();

        // recreate destroys the activity and builds a new one with restored fragments. The
        // saved-search list must therefore reload on the new instance.
        FragmentActivity page = (FragmentActivity) screen.recreate().get();
        ((ViewPager) page.findViewById(R.id.ah_aic_collection_vp)).setCurrentItem(1);
        BizTestSupport.waitFor(() -> rows(page, CollectionSearchFragment.class) > 0);
        TextView row = list(page, CollectionSearchFragment.class).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.ah_aic_search_text);
        assertEquals("布洛芬", row.getText().toString());
    }

    @Test
    public void afterAShortTabTheAllTabStillLoadsItsNextPage() throws Exception {
        SignIn.asTheDoctor();
        shadowOf(Looper.getMainLooper()).idle();
        // Eleven favourites are one more than a page of ten, so one load-more is needed to reach
        // them all.
        for (int i = 1; i <= 11; i++) {
            save("GUIDE", "指南" + i, new JSONObject().put("docId", "g-" + i).put("title", "指南" + i).toString());
        }
        try {
            FragmentActivity page = openCollections();
            BizTestSupport.waitFor(() -> rows(page, CollectionArticleFragment.class) == 10);

            // The drug filter lists none of these GUIDE rows, so the list empties. Returning to
            // all must reload page one and leave paging ready for page two.
            page.findViewById(R.id.ah_aic_collection_article_drug_btn).performClick();
            BizTestSupport.waitFor(() -> rows(page, CollectionArticleFragment.class) == 0);
            page.findViewById(R.id.ah_aic_collection_article_all_btn).performClick();
            BizTestSupport.waitFor(() -> rows(page, CollectionArticleFragment.class) == 10);

            ((AHLoadMoreRecyclerView) list(page, CollectionArticleFragment.class)).doLoadMore();
            // doLoadMore is called directly instead of scrolling. The eleventh row arriving shows
            // that the all tab still asks for its next page after the short tab.
            BizTestSupport.waitFor(() -> rows(page, CollectionArticleFragment.class) == 11);
        } finally {
            // Cleanup deletes by type ARTICLE rather than by id, so the eleven rows do not carry
            // into other tests.
            AppServer.call("mtop.briretec.doctor.llm.user.collect.delete", "1.0", new JSONObject().put("type", "ARTICLE").toString());
        }
    }
}
