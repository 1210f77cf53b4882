/*
 * Opens the scan result page under Robolectric for a known trace code and for an unknown one, with
 * a doctor signed in around each test. The page fills in as its data arrives, so each check waits
 * by idling the main looper and sleeping until a visible condition holds. It then reads the drug
 * fields and the record count, or looks for the error text.
 */
package com.taobao.alijk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briretec.llm.assistant.main.R;
import com.taobao.mobile.dipei.login.LoginUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;
import com.taobao.mobile.dipei.login.SignIn;

/** The scan result page, opened with the scanned trace code as its code builds the intent. */
@RunWith(RobolectricTestRunner.class)
public class DrugDetailActivityTest {

    /**
     * Each test runs signed in; logout undoes this after the test.
     */
    @Before
    public void login() {
        SignIn.asTheDoctor();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void logout() {
        new LoginUtil().setWeedOut(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Puts the code and a user type of "1" into the intent and runs the activity through setup.
     */
    private static DrugDetailActivity open(String code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrugDetailActivity.class);
        intent.putExtra(DrugDetailActivity.KEY_INTENT_BUNDLE_CODE, code);
        intent.putExtra("userType", "1");
        return Robolectric.buildActivity(DrugDetailActivity.class, intent).setup().get();
    }

    /**
     * Searches depth-first and matches only a shown TextView whose whole text equals the given
     * text; returns false if none matches.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tries up to 3000 rounds of idling plus a 10 ms sleep, about 30 seconds, so work on other
     * threads can finish. It fails the test if the condition still does not hold.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void aKnownCodeShowsTheDrugAndItsRecordsAndAnUnknownOneTheError() throws Exception {
        DrugDetailActivity page = open("81000000000000000001");
        ListView list = page.findViewById(R.id.selvodor_inspection_drug_detail_listview);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals("氨氯地平片", ((TextView) page.findViewById(R.id.selvodor_inspection_drug_detail_name)).getText().toString());
        assertEquals("B250301", ((TextView) page.findViewById(R.id.selvodor_inspection_drug_detail_production_batch)).getText().toString());
        // The list wraps its adapter for headers or footers, so the record count is read from the
        // wrapped adapter: two records for this code.
        assertEquals(2, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        assertEquals(View.GONE, page.findViewById(R.id.selvodor_inspection_drug_detail_flow_empty_layout).getVisibility());

        // This code is not expected to be found, so the page shows the error text and keeps the
        // list hidden.
        DrugDetailActivity unknown = open("81000000000000000999");
        waitFor(() -> hasText(unknown.getWindow().getDecorView(), "未查询到该追溯码"));
        assertEquals(View.GONE, unknown.findViewById(R.id.selvodor_inspection_drug_detail_listview).getVisibility());
    }
}
