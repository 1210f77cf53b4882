/*
 * Shared logic for the article reader screens. initView loads the article from the intent and
 * works out the reading type; subclasses then set fileView and, for HTML, webView. A touch on the
 * text leads to showPopwindowStatebar, which builds the bar popup once. It then checks the shelf
 * and like state on a background thread and updates the bar's items back on the main thread. Bar
 * items pass their work to listener and task objects that receive this activity, so the public
 * fields here are the state those objects share. Sharing, email, liking, chapters, authors and
 * brightness each open their own dialog or popup from here.
 */
package com.dramelor.sdk.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.reader.callbacks.AddBookCheckTask;
import app.reader.callbacks.AddBookTask;
import app.reader.callbacks.BookActionViewsUpdater;
import app.reader.callbacks.EmailShareClickListener;
import app.reader.callbacks.EmailShareDialogListener;
import app.reader.callbacks.NextPageClickListener;
import app.reader.callbacks.PreviousPageClickListener;
import app.reader.callbacks.ReaderAddBookClickListener;
import app.reader.callbacks.ReaderFinishClickListener;
import app.reader.callbacks.ReaderMeClickListener;
import app.reader.callbacks.ReaderPopupDismissListener;
import app.reader.callbacks.ReaderShowAuthorListener;
import app.reader.callbacks.ReaderShowTitleListener;
import app.reader.callbacks.ReaderStringCallback;
import app.reader.callbacks.ReaderTextSizeListener;
import app.reader.callbacks.ReaderTitleClickListener;
import app.reader.callbacks.ReaderToolbarBottomViewsProvider;
import app.reader.callbacks.ReaderToolbarTopViewsProvider;
import app.reader.callbacks.ReaderZanClickListener;
import app.reader.callbacks.SearchClearClickListener;
import app.reader.callbacks.SearchEditorActionListener;
import app.reader.callbacks.SearchInputClickListener;
import app.reader.callbacks.ShareDialogDismissListener;
import app.reader.callbacks.StatebarDismissClickListener;
import app.reader.callbacks.StatebarDismissListener;
import app.reader.callbacks.WriteSettingsPermissionClickListener;
import app.reader.callbacks.ZanStateCheckTask;
import app.reader.callbacks.ZanToggleTask;
import app.reader.sdk.util.StatusBarUtil;
import app.util.ContentUtils;

import com.dramelor.sdk.R;
import com.dramelor.sdk.admin.DramelorSDK;
import com.dramelor.sdk.entry.Content;
import com.dramelor.sdk.inter.ILoadFileInterface;
import com.dramelor.sdk.inter.ILoadHtmlFileInterface;
import com.dramelor.sdk.view.ZhChangeTextSizeView;
import com.dramelor.sdk.view.ZhPopWindow_author;
import com.dramelor.sdk.view.ZhPopWindow_title;
import com.dramelor.sdk.view.Zh_HtmlToorBar_Bottom_LinearLayout;
import com.dramelor.sdk.view.Zh_HtmlToorBar_Top_LinearLayout;
import com.lzy.okgo.OkGo;

/**
 * Base of the article readers (HTML and PDF): holds the article passed under intent_content and
 * the bar shown over the text when the reader is touched (back, share, add to shelf, like,
 * chapters, authors, brightness and, in the HTML reader, search in the page).
 */
public abstract class BaseReaderActivity extends ZhBaseActvity {

    /**
     * Endpoint that addZanToNet posts the like state to.
     */
    public static final String ZAN_URL = "http://sdk.journals.example/cma/app/content/zan.html";

    public Content content;
    /** 0 full HTML, 1 trial HTML, 2 full PDF, 3 trial PDF. */
    public int type;
    /**
     * Stops the bars from being stacked: the HTML reader's tap handler calls showPopwindowStatebar
     * only while this is false, and sets it to true first.
     */
    public boolean isEditState = false;
    public boolean isInBook, isZan;
    /**
     * Built on first use by showPopwindowStatebar and then kept, so the bar's views and listeners
     * are created once per activity.
     */
    public PopupWindow popupWindowStatebar;
    public PopupWindow popupWindowTextStyle;
    /**
     * Holds whichever of the share dialog or the email dialog was opened last; each opening
     * replaces it.
     */
    public Dialog mShareDialog;
    /** The article view: its file, and in the HTML reader its page (search, chapters). */
    public ILoadFileInterface fileView;
    /**
     * Stays null unless a subclass sets it, as the HTML reader does. createStatebar reads it to
     * decide whether to wire the search controls, so it must be set before the bar is first built.
     */
    public ILoadHtmlFileInterface webView;
    /**
     * Anchor view for the brightness popup, taken from mRootView in initView.
     */
    public View parent;
    /** The bar's like and add-to-shelf items. */
    public TextView zanView, addBookView;
    /**
     * Reader background colours. bgColorSelectIndex picks one, so it must stay within 0..3, and
     * showTitle and showAuthor pass the chosen colour to their popups.
     */
    public String[] arrColor = {"#FFFFFF", "#F5EFDC", "#DDEEDD", "#333333"};
    public int bgColorSelectIndex = 0;

    @Override
    public void initView() {
        // The intent must carry a Content under intent_content; without it, content is null and
        // the next line throws.
        content = (Content) getIntent().getSerializableExtra("intent_content");
        // A missing type falls back to 0, the full HTML form.
        type = content.getType() == null ? 0 : content.getType();
        parent = mRootView;
    }

    public final void setStatebarColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
        // callers pass forms such as "#RRGGBB".
        StatusBarUtil.setStatusBarColor(this, Color.parseColor(color));
    }

    /** Shows the bars over the text, once the shelf and like states are read. */
    public void showPopwindowStatebar() {
        if (popupWindowStatebar == null) {
            popupWindowStatebar = createStatebar();
        }
        // The shelf check and the like check run one after the other on a background thread. Only
        // after both finish is the view update posted back with runOnUiThread, since views may
        // only be changed on the main thread.
        ContentUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                new AddBookCheckTask(BaseReaderActivity.this).run();
                new ZanStateCheckTask(BaseReaderActivity.this).run();
                runOnUiThread(new BookActionViewsUpdater(BaseReaderActivity.this));
            }
        });
    }

    public PopupWindow createStatebar() {
        // Inflated without a parent because the PopupWindow built below becomes its container.
        View bar = LayoutInflater.from(mContext).inflate(R.layout.zh_popwindow_statebar, null);
        // The like and add-to-shelf items start with no text. They are kept in fields rather than
        // passed to the providers, so code holding this activity can change them later.
        zanView = toolbarItem(null, new ReaderZanClickListener(this));
        addBookView = toolbarItem(null, new ReaderAddBookClickListener(this));
        ((Zh_HtmlToorBar_Top_LinearLayout) bar.findViewById(R.id.toorbar_top)).setGetViewList(new ReaderToolbarTopViewsProvider(this,
                toolbarItem("返回", new ReaderFinishClickListener(this)),
                toolbarItem("分享", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showShareDialog();
                    }
                }),
                toolbarItem("返回", new ReaderFinishClickListener(this))));
        ((Zh_HtmlToorBar_Bottom_LinearLayout) bar.findViewById(R.id.toorbar_bottom)).setGetViewList(new ReaderToolbarBottomViewsProvider(this,
                toolbarItem("目录", new ReaderShowTitleListener(this)),
                toolbarItem("作者", new ReaderShowAuthorListener(this)),
                toolbarItem("亮度", new WriteSettingsPermissionClickListener(this))));
        // A tap on the free area between the bars goes to the dismiss listener.
        bar.findViewById(R.id.statebar_space).setOnClickListener(new StatebarDismissClickListener(this));
        LinearLayout searchHint = bar.findViewById(R.id.ll_search_hint);
        LinearLayout searchBar = bar.findViewById(R.id.ll_search_bar);
        EditText searchInput = bar.findViewById(R.id.et_search_key);
        // With no page to search, the search hint is hidden and none of the search controls get
        // listeners.
        if (webView == null) {
            searchHint.setVisibility(View.GONE);
        } else {
            searchHint.setOnClickListener(new SearchInputClickListener(this, searchHint, searchBar, searchInput));
            searchInput.setOnEditorActionListener(new SearchEditorActionListener(this, searchInput));
            bar.findViewById(R.id.search_clear).setOnClickListener(new SearchClearClickListener(this, searchInput, searchBar, searchHint));
            bar.findViewById(R.id.search_previous).setOnClickListener(new PreviousPageClickListener(this));
            bar.findViewById(R.id.search_next).setOnClickListener(new NextPageClickListener(this));
        }
        // The popup covers the whole screen. It is focusable so the search field can take keyboard
        // input and the popup receives the back key.
        PopupWindow popupWindow = new PopupWindow(bar, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new StatebarDismissListener(this));
        return popupWindow;
    }

    /**
     * Builds one bar item with centred white text and the given click listener; the minimum width
     * and padding are in pixels, not dp.
     */
    public TextView toolbarItem(String text, View.OnClickListener listener) {
        TextView item = new TextView(mContext);
        item.setText(text);
        item.setTextColor(Color.WHITE);
        item.setGravity(Gravity.CENTER);
        item.setMinWidth(120);
        item.setPadding(24, 24, 24, 24);
        item.setOnClickListener(listener);
        return item;
    }

    public void showShareDialog() {
        // A new dialog is built on every call; the one already in mShareDialog is not reused.
        mShareDialog = new Dialog(mContext);
        mShareDialog.setContentView(R.layout.zh_dialog_share);
        mShareDialog.findViewById(R.id.share_email).setOnClickListener(new EmailShareClickListener(this));
        mShareDialog.findViewById(R.id.share_me).setOnClickListener(new ReaderMeClickListener(this));
        mShareDialog.findViewById(R.id.share_cancel).setOnClickListener(new ShareDialogDismissListener(this));
        mShareDialog.show();
    }

    /** Asks for an address to mail the article's PDF to. */
    public void showEmailDialg() {
        EditText emailInput = new EditText(mContext);
        emailInput.setHint("请输入邮箱");
        // EmailShareDialogListener reads the typed address when the positive button is pressed;
        // the negative button has no listener, so it only closes the dialog.
        mShareDialog = new AlertDialog.Builder(mContext).setTitle("邮件分享").setView(emailInput)
                .setPositiveButton("发送", new EmailShareDialogListener(this, emailInput))
                .setNegativeButton("取消", null).show();
    }

    public void toAddBook(View view) {
        // The shelf change runs off the main thread, with the tapped view passed along to the
        // task.
        ContentUtils.runAsync(new AddBookTask(this, view));
    }

    public void toAddZan(View view) {
        ContentUtils.runAsync(new ZanToggleTask(this, view));
    }

    /** Tells the server the reader's like of the article. */
    public void addZanToNet(boolean zan) {
        // Posts the article id, the SDK user id and the state as "1" for liked or "0" for not;
        // ReaderStringCallback receives the reply.
        OkGo.<String>post(ZAN_URL).params("contentid", content.getContent_id())
                .params("userid", DramelorSDK.getUserId()).params("zan", zan ? "1" : "0")
                .execute(new ReaderStringCallback(this));
    }

    public void showTitle() {
        // Nothing is shown unless there is a file view with a parsed chapter list; getCagegory
        // returning null means there are no chapters.
        if (fileView != null && fileView.getCagegory() != null) {
            new ZhPopWindow_title(mContext, fileView.getCagegory().getList_chapters(), Color.parseColor(arrColor[bgColorSelectIndex]))
                    .setOnclickListen(new ReaderTitleClickListener(this));
        }
    }

    public void showAuthor() {
        // The PDF reader has no parsed page: its authors come from the article's data.
        new ZhPopWindow_author(mContext, fileView != null ? fileView.getAuthor() : ContentUtils.parseAuthor(content),
                Color.parseColor(arrColor[bgColorSelectIndex]));
    }

    /** The brightness slider, at the window's present brightness. */
    public void showTextStylePopwindow() {
        ZhChangeTextSizeView slider = new ZhChangeTextSizeView(mContext);
        // screenBrightness is a fraction from 0 to 1, or negative when the window follows the
        // system setting.
        float windowBright = getWindow().getAttributes().screenBrightness;
        // The slider works in 0..255. A negative window value reads the system brightness, using
        // 255 if that is unset; otherwise the fraction is scaled, so 0.5 gives (int) 127.5 = 127.
        slider.setBright(windowBright < 0
                ? Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255)
                : (int) (windowBright * 255));
        slider.setOnchangeListener(new ReaderTextSizeListener(this));
        // Each call builds a new popup 150 pixels high; tapping outside closes it and runs the
        // dismiss listener.
        popupWindowTextStyle = new PopupWindow(slider, ViewGroup.LayoutParams.MATCH_PARENT, 150);
        popupWindowTextStyle.setOutsideTouchable(true);
        popupWindowTextStyle.setOnDismissListener(new ReaderPopupDismissListener(this));
        popupWindowTextStyle.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
