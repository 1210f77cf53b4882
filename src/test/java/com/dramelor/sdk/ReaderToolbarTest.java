/*
 * Opens the HTML reader on article 101 and drives each control in its bar popup against a
 * ReaderServer. openReader writes a category.xml into the article's content directory, builds
 * ZhWebActivity with the article and taps the page to show the bar. Each test then clicks a
 * control by its label and checks what that reaches: the host's shelf listener, tb_download and
 * the server's like record, the window brightness, the chapter and author popups, the mail record
 * and the kept address, or the in-page search. Toasts, dialogs and popups are read back through
 * Robolectric's shadows.
 */
package com.dramelor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.database.DaoHolder;
import app.util.ContentUtils;
import app.util.PrefsStore;

import com.dramelor.sdk.admin.DramelorSDK;
import com.dramelor.sdk.admin.OnAddBookListener;
import com.dramelor.sdk.admin.ZhWebActivity;
import com.dramelor.sdk.entry.Content;
import com.dramelor.sdk.view.ZhChangeTextSizeView;
import com.dramelor.sdk.view.ZhPopWindow_author;
import com.dramelor.server.ReaderServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The HTML reader's bars: shelf, like, brightness, chapters, e-mail, search in the page. */
@RunWith(RobolectricTestRunner.class)
public class ReaderToolbarTest {

    private ReaderServer server;

    @Before
    public void setUp() throws Throwable {
        server = ReaderServer.start();
        ReaderTestSupport.initSdk("reader-3");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Type 0 opens a full article and 1 a trial; authorlist holds two names separated by ';',
     * which the author panel reads.
     */
    private static ZhWebActivity openReader(int type) throws Exception {
        Content content = new Content();
        content.setContent_id("101");
        content.setTitle("高血压的诊疗指南");
        content.setType(type);
        content.authorlist = "张三;李四";
        File dir = new File(ContentUtils.getContentDir("101"));
        dir.mkdirs();
        // category.xml holds one chapter item with secId sec1 and one image item; the chapter
        // panel is expected to list only the first.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "category.xml"))) {
            out.write(("<category><item><title>前言</title><secId>sec1</secId><level>1</level></item>"
                    + "<item><title>图1</title><imgurl>f1.png</imgurl></item></category>").getBytes(StandardCharsets.UTF_8));
        }
        ZhWebActivity reader = Robolectric.buildActivity(ZhWebActivity.class,
                new Intent().putExtra("intent_content", content)).setup().get();
        // a tap on the page shows the bars
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 10 ms apart count as a tap on the page.
        reader.htmlView.webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        reader.htmlView.webView.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 10, 10, 0));
        ReaderTestSupport.waitFor(() -> reader.popupWindowStatebar != null && reader.popupWindowStatebar.isShowing());
        return reader;
    }

    /**
     * Searches depth-first for views of the type; with text given, the view is cast to TextView
     * and must match it exactly, so the type must then be a TextView kind, while null text matches
     * every view of the type.
     */
    private static <T extends View> List<T> find(View root, Class<T> type, String text) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type, text));
            }
        }
        return found;
    }

    private static void waitForToast(String text) throws Exception {
        // Polls the latest toast's text, as toasts come from callbacks run on the main looper.
        ReaderTestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Add to shelf: the host's shelf gets the article once; a second tap says it is there. */
    @Test
    public void addToShelfReachesHost() throws Exception {
        List<String> shelf = new ArrayList<>();
        // onAddBook returns what List.add gives, true, and isInBookStore answers from the list, so
        // the second tap finds the article already there.
        DramelorSDK.getDramelorApiInstance().setOnAdd_Delect_BookListener(new OnAddBookListener() {
            @Override
            public boolean onAddBook(Content content) {
                return shelf.add(content.getContent_id());
            }

            @Override
            public boolean isInBookStore(Content content) {
                return shelf.contains(content.getContent_id());
            }
        });
        ZhWebActivity reader = openReader(0);
        // The shelf is empty when the reader opens, so the article starts out of it.
        assertFalse(reader.isInBook);
        reader.addBookView.performClick();
        waitForToast("加入书架成功！");
        reader.addBookView.performClick();
        waitForToast("已经在书架了！");
        assertEquals(1, shelf.size());
        assertEquals("101", shelf.get(0));
    }

    /** Like: kept in tb_download and told to the server; a second tap takes it back. */
    @Test
    public void likeTogglesAndPersists() throws Exception {
        ZhWebActivity reader = openReader(0);
        // Query on this probe, id 101 with isZan 1, is expected to find the liked row of this
        // article.
        Content liked = new Content();
        liked.setContent_id("101");
        liked.setIsZan(1);
        reader.zanView.performClick();
        // Each tap is told to the server, which keys the like by user and article id with "1" or
        // "0".
        ReaderTestSupport.waitFor(() -> "1".equals(server.likes.get("reader-3/101")));
        assertEquals(1, DaoHolder.getContentDao().query(liked).size());
        reader.zanView.performClick();
        ReaderTestSupport.waitFor(() -> "0".equals(server.likes.get("reader-3/101")));
        assertEquals(0, DaoHolder.getContentDao().query(liked).size());
        // the state is read back from the store when the bars open again
        reader.popupWindowStatebar.dismiss();
        // The flag is forced true by hand; reopening the bar must read the store, where the like
        // was taken back, and clear it.
        reader.isZan = true;
        reader.showPopwindowStatebar();
        ReaderTestSupport.waitFor(() -> !reader.isZan && reader.popupWindowStatebar.isShowing());
    }

    /** Brightness: asks for the settings permission first; once granted the slider sets the window. */
    @Test
    public void brightnessSliderNeedsWriteSettings() throws Exception {
        ZhWebActivity reader = openReader(0);
        View brightness = find(reader.popupWindowStatebar.getContentView(), TextView.class, "亮度").get(0);
        // WRITE_SETTINGS is denied through AppOpsManager, so the click shows a permission dialog
        // and no slider popup is made.
        Shadows.shadowOf(reader.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), reader.getPackageName(), AppOpsManager.MODE_ERRORED);
        brightness.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, reader.popupWindowTextStyle);

        // Once the operation is allowed, the same click opens the slider popup.
        Shadows.shadowOf(reader.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), reader.getPackageName(), AppOpsManager.MODE_ALLOWED);
        brightness.performClick();
        ZhChangeTextSizeView slider = (ZhChangeTextSizeView) reader.popupWindowTextStyle.getContentView();
        // The slider is measured, laid out and drawn into an off-screen bitmap at 980 x 100, as on
        // a screen, before any touch reaches it.
        slider.measure(View.MeasureSpec.makeMeasureSpec(980, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        slider.layout(0, 0, 980, 100);
        slider.draw(new Canvas(Bitmap.createBitmap(980, 100, Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        // The press starts at an x taken from the slider's lightx; the drag to x 490, half the
        // 980-pixel width, is expected to set the window brightness to 132/255, within 0.001.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (slider.lightx - 10) * 4, 50, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 490, 50, 0));
        ReaderTestSupport.waitFor(() -> Math.abs(reader.getWindow().getAttributes().screenBrightness - 132 / 255f) < 0.001f);
    }

    /** Brightness: while the window keeps the screen's brightness, the slider opens at that brightness. */
    @Test
    public void brightnessSliderOpensAtTheScreensBrightness() throws Exception {
        ZhWebActivity reader = openReader(0);
        // The system brightness is set to 200 before the slider opens, and the window's own
        // brightness is left unset, so the slider starts from the screen's value.
        android.provider.Settings.System.putInt(reader.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, 200);
        Shadows.shadowOf(reader.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), reader.getPackageName(), AppOpsManager.MODE_ALLOWED);
        find(reader.popupWindowStatebar.getContentView(), TextView.class, "亮度").get(0).performClick();
        assertEquals(200, ((ZhChangeTextSizeView) reader.popupWindowTextStyle.getContentView()).lightx);
    }

    /** Chapters and authors: the panels list the article's chapters and authors; a chapter scrolls the page. */
    @Test
    public void chapterAndAuthorPanels() throws Exception {
        ZhWebActivity reader = openReader(0);
        find(reader.popupWindowStatebar.getContentView(), TextView.class, "目录").get(0).performClick();
        assertFalse(reader.popupWindowStatebar.isShowing());
        RecyclerView chapters = shownList();
        // Only the chapter item with a secId is listed; clicking it runs JavaScript on the web
        // view that names sec1, which ShadowWebView records.
        assertEquals(1, chapters.getAdapter().getItemCount());
        chapters.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(((ShadowWebView) Shadow.extract(reader.htmlView.webView)).getLastEvaluatedJavascript().contains("sec1"));

        // The bar has to be shown again first, since opening the chapter panel closed it.
        reader.showPopwindowStatebar();
        ReaderTestSupport.waitFor(() -> reader.popupWindowStatebar.isShowing());
        find(reader.popupWindowStatebar.getContentView(), TextView.class, "作者").get(0).performClick();
        // a header, then one row per author
        assertEquals(3, shownList().getAdapter().getItemCount());
    }

    /** Keywords: a keyword row bound again (as the list recycles it) shows its chips once. */
    @Test
    public void aReboundKeywordRowShowsEachChipOnce() throws Exception {
        ZhWebActivity reader = openReader(0);
        Content content = new Content();
        content.art_keyword_cn = "高血压;指南";
        // The popup is built straight from content whose keyword field holds two words separated
        // by ';'; building it shows it, so shownList finds it as the latest popup.
        new ZhPopWindow_author(reader, ContentUtils.parseAuthor(content), 0);
        RecyclerView list = shownList();
        // Position 1 is the keyword row; binding it a second time, as recycling does, must leave
        // two chips in tv_title, not four.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        list.getAdapter().bindViewHolder(row, 1);
        assertEquals(2, ((ViewGroup) row.itemView.findViewById(R.id.tv_title)).getChildCount());
    }

    private static RecyclerView shownList() {
        // Takes the latest popup the application shadow recorded, which must be showing, and lays
        // its list out at 900 x 1600 so view holders exist for findViewHolderForAdapterPosition.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView list = popup.getContentView().findViewById(R.id.list_popwin_title);
        list.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 900, 1600);
        return list;
    }

    /** E-mail: the PDF of a full article goes to a new address, which is kept for the next time. */
    @Test
    public void emailSharesFullArticle() throws Exception {
        ZhWebActivity reader = openReader(0);
        find(reader.popupWindowStatebar.getContentView(), TextView.class, "分享").get(0).performClick();
        // share_email opens the address chooser; email_add in it replaces mShareDialog with the
        // input dialog, which is why mShareDialog is read again as an AlertDialog.
        reader.mShareDialog.findViewById(R.id.share_email).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.email_add).performClick();
        AlertDialog input = (AlertDialog) reader.mShareDialog;
        // The only EditText in the input dialog takes the address, and the positive button sends
        // it.
        find(input.getWindow().getDecorView(), EditText.class, null).get(0).setText("reader@example.com");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The mail record pairs the address with article 101, and the address is kept under
        // useremail in the user's preferences, which the chooser reads the next time.
        ReaderTestSupport.waitFor(() -> server.mails.contains("reader@example.com 101"));
        assertEquals("reader@example.com", PrefsStore.getInstance().getUserString("useremail"));
        waitForToast("发送成功");

        // a bad address is refused before any request
        find(reader.popupWindowStatebar.getContentView(), TextView.class, "分享").get(0).performClick();
        reader.mShareDialog.findViewById(R.id.share_email).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.email_add).performClick();
        // The input dialog is made anew for the second round, so it is fetched from mShareDialog
        // again.
        input = (AlertDialog) reader.mShareDialog;
        find(input.getWindow().getDecorView(), EditText.class, null).get(0).setText("no-address");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("邮箱不合法");
        assertEquals(1, server.mails.size());
    }

    /** E-mail: while no address is kept, the chooser shows no address row, only the new-address one. */
    @Test
    public void theChooserShowsNoAddressRowWhileNoneIsKept() throws Exception {
        ZhWebActivity reader = openReader(0);
        find(reader.popupWindowStatebar.getContentView(), TextView.class, "分享").get(0).performClick();
        reader.mShareDialog.findViewById(R.id.share_email).performClick();
        // A fresh store keeps no useremail, so the chooser's first address row, email0, is GONE.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.email0).getVisibility());
    }

    /** A trial article has no PDF to mail. */
    @Test
    public void trialArticleCannotBeMailed() throws Exception {
        // Type 1 makes the article a trial, for which share_email gives only a toast and no
        // chooser.
        ZhWebActivity reader = openReader(1);
        find(reader.popupWindowStatebar.getContentView(), TextView.class, "分享").get(0).performClick();
        reader.mShareDialog.findViewById(R.id.share_email).performClick();
        waitForToast("此资源不支持邮发pdf");
    }

    /** Search in the page: the bar opens, an empty word is refused, next/previous step forward/back, cancel empties it. */
    @Test
    public void searchInPage() throws Exception {
        ZhWebActivity reader = openReader(0);
        View bar = reader.popupWindowStatebar.getContentView();
        bar.findViewById(R.id.ll_search_hint).performClick();
        assertEquals(View.VISIBLE, bar.findViewById(R.id.ll_search_bar).getVisibility());
        EditText input = bar.findViewById(R.id.et_search_key);
        KeyEvent enter = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
        // A word made only of spaces is refused like an empty one.
        input.setText("  ");
        input.dispatchKeyEvent(enter);
        waitForToast("搜索不能为空");
        java.util.List<Object> steps = new java.util.ArrayList<>();
        // After the empty-word check, the page interface is swapped for a Proxy that records the
        // boolean passed to next and returns null from every call, so stepping can be checked
        // without a loaded page.
        reader.webView = (com.dramelor.sdk.inter.ILoadHtmlFileInterface) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{com.dramelor.sdk.inter.ILoadHtmlFileInterface.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("next")) steps.add(args[0]);
                    return null;
                });
        bar.findViewById(R.id.search_next).performClick();
        bar.findViewById(R.id.search_previous).performClick();
        assertEquals(java.util.Arrays.asList(true, false), steps); // true steps forward
        bar.findViewById(R.id.search_clear).performClick();
        assertEquals(View.VISIBLE, bar.findViewById(R.id.ll_search_hint).getVisibility());
        assertEquals("", input.getText().toString());
    }
}
