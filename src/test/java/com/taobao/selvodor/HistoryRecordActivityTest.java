package com.taobao.selvodor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.briretec.llm.assistant.main.R;
import com.briretec.server.BizApis;
import com.taobao.mobile.dipei.login.LoginUtil;
import com.taobao.selvodor.fragment.CollectionSearchFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The history page, opened by its route: the Q&A tab lists what the server keeps for the user, and the search box filters it. */
@RunWith(RobolectricTestRunner.class)
public class HistoryRecordActivityTest {

    @After
    public void logout() {
        new LoginUtil().setWeedOut(null);
    }

    private static RecyclerView qaList(FragmentActivity page) {
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CollectionSearchFragment && fragment.isResumed()) {
                RecyclerView list = fragment.getView().findViewById(R.id.recyclerview);
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 1920);
                return list;
            }
        }
        throw new AssertionError("no Q&A history page shown");
    }

    @Test
    public void qaHistoryIsListedAndFilteredByTheSearchBox() throws Exception {
        new LoginUtil().reLogin();
        shadowOf(Looper.getMainLooper()).idle();
        BizApis.recordHistory(new JSONObject().put("historyType", "MULTIPLE_QUESTION_ANSWER")
                .put("content", "高血压患者的饮食注意").put("sessionId", "s-1"));
        BizApis.recordHistory(new JSONObject().put("historyType", "SEARCH").put("content", "阿司匹林"));

        ARouter.init(RuntimeEnvironment.getApplication());
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ARouter.getInstance().build("/history/record").navigation(from);
        Intent started = shadowOf(from).getNextStartedActivity();
        FragmentActivity page = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();

        BizTestSupport.waitFor(() -> qaList(page).getAdapter().getItemCount() == 1);
        RecyclerView list = qaList(page);
        TextView row = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ah_aic_search_text);
        assertEquals("高血压患者的饮食注意", row.getText().toString());

        ((EditText) page.findViewById(R.id.search_input)).setText("糖尿病");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        BizTestSupport.waitFor(() -> qaList(page).getAdapter().getItemCount() == 0);
    }
}
