/*
 * Shows a list of text items in a bottom sheet, reports the tapped item to a listener and then
 * closes. Callers set the data, title, layout ids and styling first. show() does nothing on a null
 * or empty list; otherwise its first call builds the dialog once through initDialog. initDialog
 * inflates the layout, wires the cancel view and the list, caps the list at half the screen height
 * and applies the stored title. ListAdapter renders rows from the shared mItemList, either as
 * centered text views or as inflated rows whose radio button is checked when the row equals
 * mCurrent.
 */
package com.uc.alijkwebview.taobao.uihelper;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics;
import com.taobao.selvodor.view.BottomDialog;
import com.uc.alijkwebview.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的 Dialog,其中包含列表,可以选择列表 item
 */
@SuppressWarnings("unused")
public class BottomSelectDialog implements View.OnClickListener, AdapterView.OnItemClickListener {

//<editor-fold desc="属性及public方法">

   private final static int ITEM_HEIGHT_DP = 45;

    /**
     * 需要外部通知的 item 选择事件
     */
    public interface OnItemSelectListener {
        /**
         * 选择 item
         *
         * @param position item 在列表中的位置
         * @param item     item 对象
         */
        void onItemSelected(int position, BottomSelectDialogItem item);
    }

    /**
     * Created lazily by the first show() that has data and stays null until then, so before that
     * dismiss() does nothing and getContentView() returns null.
     */
    private BottomDialog mDialog;
    private Context mContext;
    private OnItemSelectListener mOnItemSelectListener;

    /** 列表的 adapter */
    private ListAdapter mAdapter;
    /** 数据列表 */
    private List<BottomSelectDialogItem> mItemList;
    /** 当前选择的 item 对象 */
    private BottomSelectDialogItem mCurrent;

    /**
     * Row height in pixels, set in initDialog from ITEM_HEIGHT_DP; adapter rows and both
     * list-height sums use it.
     */
    private int itemHeight;
    /**
     * Zero means no custom layout was chosen, and initDialog then fills all four ids with the
     * default layout. The ids are read only once, on the first show, so calling setCustomLayout
     * after that has no effect.
     */
    private int mLayoutId = 0;
    private int mTitleViewId = 0;
    private int mCancelViewId = 0;
    private int mListViewId = 0;
    /**
     * A resolved color value, not a resource id, because it is passed straight to setTextColor;
     * the default comes from the green color resource.
     */
    private int itemTextColor;
    private String mTitle;

    /** 列表 */
    private ListView mListView;
    /** 标题 */
    private TextView mTitleView;

    /** 标识是否显示 radio 按钮 */
    private boolean showRadio = false;

    /** item 中 radio 按钮的背景 */
    private int radioBackground = R.drawable.jk_checkbox_selector;

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public BottomSelectDialog(Context context) {
        mContext = context;
        itemTextColor = context.getResources().getColor(R.color.selvodor_ui_color_green_00b4a4);
    }

    /**
     * 初始化 dialog
     */
    private void initDialog() throws Throwable {
        // Converts 45 dp to pixels with truncation: density 3.0 gives 135 px, and density 2.625
        // gives 118.125, which becomes 118 px.
        itemHeight = (int) (mContext.getResources().getDisplayMetrics().density * ITEM_HEIGHT_DP);
        mDialog = new BottomDialog(mContext);
        if (mLayoutId == 0) {
            setCustomLayout(R.layout.selvodor_ui_bottom_select_dialog,
                    R.id.selvodor_ui_bottom_dialog_select_dialog_list,
                    R.id.selvodor_ui_bottom_dialog_select_dialog_title,
                    R.id.selvodor_ui_bottom_dialog_select_dialog_cancel);

        }

        View view = LayoutInflater.from(mContext).inflate(mLayoutId, null, false);
        mListView = (ListView) view.findViewById(mListViewId);
        mTitleView = (TextView) view.findViewById(mTitleViewId);
        // The layout must contain the cancel view, otherwise findViewById returns null and this
        // call throws.
        view.findViewById(mCancelViewId).setOnClickListener(this);
        // mItemList is non-null and non-empty here because show() checks it before calling
        // initDialog.
        int totalListHeight = itemHeight * mItemList.size();
        int maxHeight = DisplayMetrics.getheightPixels(mContext.getResources().getDisplayMetrics());
        // Caps the list at half the screen height only when its rows would exceed that. With a
        // 2000 px screen and 135 px rows, 8 items need 1080 px, which is more than 1000, so the
        // list becomes 1000 px and scrolls; 7 items need 945 px and keep the layout's height.
        if (totalListHeight > DisplayMetrics.getheightPixels(mContext.getResources().getDisplayMetrics()) / 2) {
            ViewGroup.LayoutParams params = mListView.getLayoutParams();
            if (params != null) {
                params.height = maxHeight / 2;
            }
        }
        mDialog.initViewAutoHeight(view);
        mAdapter = new ListAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // Applies a title that was set before the dialog existed, hiding the title view when the
        // title is empty.
        setTitle(mTitle);
    }

    @Override
    public void onClick(View v) {
        // The cancel view is the only view that gets this object as its click listener.
        if (v.getId() == mCancelViewId) {
            dismiss();
        }
    }

    // 列表点击回调
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a listener, a tap neither records the selection nor closes the dialog.
        if (mOnItemSelectListener != null) {
            mCurrent = mItemList.get(position);
            mOnItemSelectListener.onItemSelected(position, mCurrent);
            dismiss();
        }
    }

    /***************************** public methods *****************************/
    // 设置当前的条目

    public void setCurrent(BottomSelectDialogItem item) {
        // Only decides which radio is checked in rows bound after this call; rows already on
        // screen are not refreshed here.
        mCurrent = item;
    }

    // 设置自定义的布局
    public void setCustomLayout(int layoutId, int listViewId, int titleViewId, int cancelViewId) {
        mLayoutId = layoutId;
        mListViewId = listViewId;
        mTitleViewId = titleViewId;
        mCancelViewId = cancelViewId;
    }

    // 设置数据源
    public void setDataList(List<BottomSelectDialogItem> list) {
        mItemList = list;
        // Before the first show only the list is stored, and initDialog sizes it later. After
        // that, the adapter is refreshed and the list height becomes one row per item plus one
        // pixel per item, e.g. 3 items at 135 px give 408 px. This branch has no half-screen cap,
        // and its cast requires the list view's parent to be a LinearLayout.
        if (mAdapter != null && mListView != null && mItemList != null) {
            mAdapter.notifyDataSetChanged();
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mListView.getLayoutParams();
            int totalHeight = itemHeight * mItemList.size();
            params.height = totalHeight + mItemList.size();
        }
    }

    // 设置文字字体颜色
    public void setItemClolor(int colorID) {
        // Affects only rows created after this call, because the color is applied when a row view
        // is first built and not when it is reused.
        this.itemTextColor = colorID;
    }

    public void setOnItemSelectListener(OnItemSelectListener l) {
        mOnItemSelectListener = l;
    }

    public void setRadioBackground(int resId) {
        radioBackground = resId;
    }

    public void setTitle(String title) {
        // Stored so initDialog can apply it later; if the view already exists, it is updated now.
        mTitle = title;
        if (mTitleView != null) {
            if (TextUtils.isEmpty(title)) {
                mTitleView.setVisibility(View.GONE);
            } else {
                mTitleView.setVisibility(View.VISIBLE);
                mTitleView.setText(title);
            }
        }
    }

    public void show() throws Throwable {
        // For a null or empty list nothing is shown and no dialog is built.
        if (mItemList == null || mItemList.isEmpty()) {
            return;
        }
        if (mDialog == null) {
            initDialog();
        }
        if (mDialog != null) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public View getContentView() {
        if (mDialog != null) {
            return mDialog.getContentView();
        }

        return null;
    }
    //</editor-fold>


//<editor-fold desc="inner classes">

    // 列表的 ViewHolder
    public class ViewHolder {
        private TextView titleView;
        /**
         * Null for plain-text rows; only rows inflated in radio mode have it.
         */
        private RadioButton radio;

        private ViewHolder() {
        }
    }

    // Adapter
    public class ListAdapter extends BaseAdapter {

        private ListAdapter() {
        }

        @Override
        public int getCount() {
            // Returns 0 for a null list, so a list view bound before data is set shows no rows.
            return mItemList == null ? 0 : mItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return mItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // 获取需要显示的View
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder viewHolder;

            // New rows are built in the current showRadio mode, so switching the mode after rows
            // exist leaves recycled rows in their old form.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // The fixed itemHeight applies only to the plain TextView row; the radio row keeps
                // the height from its own layout.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight);
                if (showRadio) {
                    view = LayoutInflater.from(mContext).inflate(R.layout.selvodor_ui_chose_item, null, false);
                    viewHolder.titleView = (TextView) view.findViewById(R.id.single_chose_item_title);
                    viewHolder.radio = (RadioButton) view.findViewById(R.id.single_chose_item_radio);
                    viewHolder.radio.setBackgroundResource(radioBackground);
                } else {
                    viewHolder.titleView = new TextView(mContext);
                    viewHolder.titleView.setLayoutParams(params);
                    viewHolder.titleView.setGravity(Gravity.CENTER);
                    view = viewHolder.titleView;
                }

                viewHolder.titleView.setTextColor(itemTextColor);
                // The holder is stored as the view's tag so a recycled convertView can skip
                // findViewById.
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // 获取当前对象
            BottomSelectDialogItem item = mItemList.get(position);
            viewHolder.titleView.setText(item.getItemContent());
            // The check goes through mCurrent's equals, so a DialogItem current matches a row with
            // the same text. When mCurrent is null, the radio keeps whatever state it had.
            if (showRadio && viewHolder.radio != null && mCurrent != null) {
                // 如果显示 radio，设置勾选或者取消勾选 radio
                if (mCurrent.equals(item)) {
                    viewHolder.radio.setChecked(true);
                } else {
                    viewHolder.radio.setChecked(false);
                }
            }

            return view;

        }
    }

    public class DialogItem implements BottomSelectDialogItem {
        String content;

        /**
         * Private, so these items are created only through setDataList(String...).
         */
        private DialogItem(String content) {
            this.content = content;
        }

        @Override
        public String getItemContent() {
            return content;
        }

        @Override
        public boolean equals(Object o) {
            boolean result = false;
            // Equal to a String with the same text or to another DialogItem with the same text, so
            // both setCurrent and row matching compare by text.
            if (o != null && (o instanceof String)) {
                result = content.equals(o);
            } else if (o instanceof DialogItem) {
                result = TextUtils.equals(content, ((DialogItem) o).content);
            }
            return result;
        }
    }

    public void showRadio(boolean show) {
        // Read when row views are created, so it should be set before the first show.
        showRadio = show;
    }

    /**
     * Wraps each string in a DialogItem in order, keeping duplicates, then passes the list to the
     * list overload.
     */
    public void setDataList(String... items) {
        List<BottomSelectDialogItem> itemList = new ArrayList<BottomSelectDialogItem>();
        for (String item : items) {
            itemList.add(new DialogItem(item));
        }
        setDataList(itemList);
    }
    //</editor-fold>
}
