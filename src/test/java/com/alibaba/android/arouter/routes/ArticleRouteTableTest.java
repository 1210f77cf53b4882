/*
 * Initializes ARouter against the Robolectric application. For each pair of path and activity
 * name, it navigates from a plain activity and checks which class the started intent names.
 * Reading the next started activity removes it from the shadow's queue, so each pass of the loop
 * sees only the intent from its own navigation.
 */
package com.alibaba.android.arouter.routes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The article routes the app opens (channel and search lists, the quote list) reach their screens. */
@RunWith(RobolectricTestRunner.class)
public class ArticleRouteTableTest {
    @Test
    public void eachArticleRouteStartsItsScreen() {
        ARouter.init(RuntimeEnvironment.getApplication());
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        String[][] routes = {
                {"/article/literature", "LiteratureActivity"},
                {"/article/guideline", "GuidelineArticleActivity"},
                {"/article/read", "ReadArticleActivity"},
                {"/article/readDowngrade", "ReadArticleH5Activity"},
                {"/article/csco", "CscoArticleActivity"},
                {"/article/dramelor", "DRAMELORReadActivity"},
        };
        for (String[] route : routes) {
            // The "id" extra is attached to each route, but only the target class is compared.
            ARouter.getInstance().build(route[0]).withString("id", "7").navigation(from);
            // The expected class name is built from one package prefix plus the simple name, and
            // the path serves as the failure message.
            assertEquals(route[0], "com.briretec.llm.assistant.main.article." + route[1],
                    shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
