/*
 * Button that acts as a drop-down selector: a tap opens a PopupWindow holding a ListView of the
 * entry strings, and picking a row closes the popup, shows that string as the button text and
 * reports the row position to the listener. Entries come from the android:entries attribute in
 * init, from a string-array resource in resetDataList, or from setListData, which can also leave
 * out given source indexes. mTexts holds the shown strings and mlistSetupData pairs each with its
 * source index, and every method here clears and fills the two together. maxNum grows with the
 * longest entry and sets the popup list width.
 */
package com.dramelor.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.wireless.security.aopsdk.replace.android.view.Display;
import com.dramelor.sdk.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("AppCompatCustomView")
public class MySpinner extends Button {

	public static final String TAG = "MySpinner";
	/**
	 * Width in sp per counted character; the popup list is maxNum * ZIFUWIDTH * scaledDensity
	 * pixels wide.
	 */
	public static final int ZIFUWIDTH = 16;

	/**
	 * 安卓的下拉框
	 */
	public interface OnItemSelectedListener {
		void onItemSelected(AdapterView<?> parent, View view, int position, long id);

		void onNothingSelected(AdapterView<?> parent);
	}

	public PopupWindow mGeneralPopupWindow;
	public GeneralPopupWindowListAdapter mGeneralPopupWindowAdapter;
	public ListView mGeneralPopupWindowListView;

	public OnItemSelectedListener mListener;

	/**
	 * Visible strings in row order; a row position from the list indexes this list.
	 */
	public ArrayList<String> mTexts = new ArrayList<String>();
	public boolean mOnTop = false;
	/**
	 * Row data for the popup adapter; each Pair's second value is the entry's index in the source
	 * array, which differs from the row position once entries are hidden.
	 */
	public List<Pair<String, Object>>  mlistSetupData = new ArrayList<>();
	public Context mContext;
	/**
	 * Width in characters of the longest entry; starts at 5 as a floor and is only ever raised,
	 * even across clear().
	 */
	public double maxNum = 5;
	public int mId = 0;
	/**
	 * Set once the user picks a row; from then on setSelectionDefault does nothing, while
	 * setSelection still applies.
	 */
	public boolean mLock = false;
	/**
	 * Source-array indexes to leave out; null keeps every entry.
	 */
	public ArrayList<Integer> mHideId;

	/**
	 * 下拉框点击响应
	 */
	public PopupMenu.OnPopupItemClickListener popupItemClickListener = new PopupMenu.OnPopupItemClickListener() {
		@Override
		public boolean onPopupItemClick(int id) {
			// Shows entry id and notifies with null parent and view; unlike the list listener it
			// leaves mId and mLock unchanged.
			setText(mTexts.get(id));
			if (mListener != null) {
				mListener.onItemSelected(null, null, id, 0);
			}
			return false;
		}
	};

	public AdapterView.OnItemClickListener generalPopupWindow_item_click_listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				mGeneralPopupWindow.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The row position indexes mTexts, not the source array: with entries A, B, C and
			// index 1 hidden, tapping C gives position 1, the same value passed to the listener.
			mId = position;
			mLock = true;
			setText(mTexts.get(position));
			if (mListener != null) {
				mListener.onItemSelected(null, null, position, 0);
			}
		}
	};

	/**
	 * Builds a fresh adapter, list and PopupWindow on every tap and shows it under the anchor.
	 * mContext must be an Activity, since its WindowManager supplies the display metrics.
	 */
	private void showPopupWindowView(View anchor, List<Pair<String, Object>> titleNames) {
		mGeneralPopupWindowAdapter = new GeneralPopupWindowListAdapter(mContext, titleNames);
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View saveView = mInflater.inflate(R.layout.general_popup_window_view, null, false);
		LinearLayout inLayout = (LinearLayout) LayoutInflater.from(mContext.getApplicationContext()).inflate(R.layout.general_popup_window_classview, null);
		LinearLayout rootLayout = saveView.findViewById(R.id.popup_in_view);
		mGeneralPopupWindowListView = inLayout.findViewById(R.id.listView1);
		mGeneralPopupWindowListView.setAdapter(mGeneralPopupWindowAdapter);
		mGeneralPopupWindowListView.setOnItemClickListener(generalPopupWindow_item_click_listener);
		LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
				(int) getResources().getDimension(R.dimen.class_popupwindow_width),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = ((Activity) mContext).getWindowManager();
		Display.getMetrics(wm.getDefaultDisplay(), dm);
		// Replaces the dimension-resource width: with maxNum 5 and scaledDensity 2 the list is 5 *
		// 16 * 2 = 160 px wide.
		rootParams.width = (int) (maxNum*ZIFUWIDTH*dm.scaledDensity);
		rootLayout.addView(inLayout, rootParams);

		mGeneralPopupWindow = new PopupWindow(saveView, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		saveView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mGeneralPopupWindow.setContentView(saveView);
		mGeneralPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		try {
			// Focusable and outside-touchable so a tap outside the popup can close it.
			mGeneralPopupWindow.setFocusable(true);
			mGeneralPopupWindow.setOutsideTouchable(true);
			mGeneralPopupWindow.setBackgroundDrawable(new BitmapDrawable(null, ""));
			mGeneralPopupWindow.showAsDropDown(anchor, -mGeneralPopupWindow.getWidth(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Adds a 5 px left padding when both the popup content and the anchor sit at x 0.
		if (saveView.getLeft() == 0 && anchor.getLeft() == 0) {
			saveView.setPadding(5, saveView.getPaddingTop(), saveView.getPaddingRight(), saveView.getPaddingBottom());
		}

	}

	public MySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * Sets only the context; unlike the other constructors it neither reads entries nor attaches
	 * the click listener that opens the popup.
	 */
	public MySpinner(Context context) {
		super(context);
		this.mContext = context;
	}

	public MySpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public void clear() {
		mTexts.clear();
		mlistSetupData.clear();
	}

	/**
	 * Returns the backing list itself, so a caller's changes alter the shown entries.
	 */
	public List<String> getAlltext() {
		return mTexts;
	}

	public int getCurId() {
		return mId;
	}

	public String getCurText() {
		// Returns an empty string when mId is outside the list, e.g. after setSelection with an
		// index past the end.
		if (mId > -1 && mId < mTexts.size())
			return mTexts.get(mId);

		return "";
	}

	public List<Pair<String, Object>> getDataList() {
		return mlistSetupData;
	}

	/**
	 * Linear search with exact equals; returns the first matching row, or -1 when absent.
	 */
	public int getTextId(String text) {
		int id;
		for (id = 0; id < mTexts.size(); id++) {
			if (mTexts.get(id).equals(text)) {
				return id;
			}
		}
		return -1;
	}

	public void init(Context context, AttributeSet attrs) {
		setAllCaps(false);
		this.mContext = context;
		// When called from a constructor mHideId is still null, so every declared entry is kept.
		final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MySpinner);
		CharSequence[] entries = a.getTextArray(R.styleable.MySpinner_android_entries);
		if (entries != null) {
			for (int i = 0; i < entries.length; i++) {
				if(mHideId == null || !mHideId.contains(i)){
					mTexts.add(entries[i].toString());
					mlistSetupData.add(new Pair<String, Object>(entries[i].toString(), i));
					double num = entries[i].length();
					if(entries[i].toString().matches("^[a-z A-Z]+.*[a-z A-Z]*")){
						num = num / 2;
					}
				}
			}
		}
		mOnTop = a.getBoolean(R.styleable.MySpinner_onTop, false);
		a.recycle();
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindowView(v, mlistSetupData);
			}
		});
	}

	/**
	 * -1 means no resource and leaves the lists as they are. Unlike setListData, raw string length
	 * is compared with maxNum here, with no halving.
	 */
	public void resetDataList(int resourteid) {
		if (-1 == resourteid)
			return;

		mlistSetupData.clear();
		mTexts.clear();
		String[] entries = mContext.getResources().getStringArray(resourteid);
		if (entries != null) {
			for (int i = 0; i < entries.length; i++) {
				if(mHideId == null || !mHideId.contains(i)){
					mTexts.add(entries[i].toString());
					mlistSetupData.add(new Pair<String, Object>(entries[i].toString(), i));
					if(entries[i].length()>maxNum){
						maxNum = entries[i].length();
					}
				}
			}
		}
	}

	/**
	 * Replaces all entries, leaving out those whose source index is in hideId, and selects row 0
	 * when any remain. hideId is kept and also filters later resetDataList calls.
	 */
	public void setListData(String[] datas, ArrayList<Integer> hideId) {
		mTexts.clear();
		mlistSetupData.clear();
		mHideId = hideId;
		for(int i=0;i<datas.length;i++){
			if(mHideId == null || !mHideId.contains(i)){
				mTexts.add(datas[i]);
				mlistSetupData.add(new Pair<String, Object>(datas[i], i));
				double num = datas[i].length();
				// Strings that start with a Latin letter or a space count half their length, so
				// "Hello" counts 2.5 against maxNum.
				if(datas[i].toString().matches("^[a-z A-Z]+.*[a-z A-Z]*")){
					num = num / 2;
				}
				if(num>maxNum){
					maxNum = num;
				}
			}
		}
		if (mTexts.size() > 0)
			setSelection(0);
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mListener = listener;
	}

	/**
	 * Ignores the lock and does not notify the listener. id must be 0 or more, since only the
	 * upper bound is checked; an id past the end stores mId without changing the text.
	 */
	public void setSelection(int id) {
		mId = id;
		if (id < mTexts.size())
			setText(mTexts.get(id));
	}

	/**
	 * Same as setSelection but ignored once the user has picked a row.
	 */
	public void setSelectionDefault(int id) {
		if (mLock)
			return;

		mId = id;
		if (id < mTexts.size())
			setText(mTexts.get(id));
	}

	/**
	 * Selects the first row whose text equals text; unknown text changes nothing.
	 */
	public void setSelectionText(String text) {
		int textid = getTextId(text);
		if (-1 != textid)
			setSelection(textid);
	}
}
