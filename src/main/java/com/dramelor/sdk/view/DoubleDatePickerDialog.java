/*
 * Shows a dialog with two date pickers, one for a start date and one for an end date, and passes
 * both dates to an OnDateSetListener when the positive button is pressed. Each constructor
 * inflates a layout, wires both buttons and both pickers' change events to the dialog itself, and
 * sets the pickers' first dates. The constructor with two flags starts the start picker a year
 * earlier and caps the end picker at the current time. onDateChanged re-initialises the picker
 * that changed and pulls the start picker back to today whenever a future date is picked. The save
 * and restore methods carry all six date parts across state recreation.
 */
package com.dramelor.sdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.dramelor.sdk.R;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DoubleDatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener, DatePicker.OnDateChangedListener {

    /**
     * Bundle keys under which onSaveInstanceState stores the two pickers' dates; months are stored
     * 0-based, as the pickers report them.
     */
    public static final String START_YEAR = "start_year";
    public static final String START_MONTH = "start_month";
    public static final String START_DAY = "start_day";
    public static final String END_YEAR = "end_year";
    public static final String END_MONTH = "end_month";

    public static final String END_DAY = "end_day";

    /**
     * Both pickers are looked up by id in the inflated layout, so each layout used here must
     * contain datePickerStart and datePickerEnd, or these fields are null and the init calls
     * throw.
     */
    public final DatePicker mDatePicker_start;
    public final DatePicker mDatePicker_end;

    /**
     * May be null; tryNotifyDateSet then skips the notification, and the positive button only
     * closes the dialog.
     */
    public final OnDateSetListener mCallBack;


    /**
     * 用于设置日期的回调，用户点击确定按钮后调用
     */
    public interface OnDateSetListener {

        /**
         * @param view_start           DatePickerStart控件
         * @param oldYear              DatePickerStart控件选中的年
         * @param oldMonth             DatePickerStart控件选中的月
         * @param oldDay               DatePickerStart控件选中的日
         * @param view_end             DatePickerEnd控件
         * @param newYear              DatePickerEnd控件选中的年
         * @param newMonth             DatePickerEnd控件选中的月
         * @param newDay               DatePickerEnd控件选中的日
         */
        void onDateSet(final DatePicker view_start, int oldYear, final int oldMonth,
                       final int oldDay, final DatePicker view_end, int newYear, int newMonth, int newDay);
    }

    /**
     * @param context  上下文
     * @param callBack 选中日期的事件回调
     * @param year     两个DatePicker控件初始显示的年份
     * @param month    两个DatePicker控件初始显示的月(注意月份是从0开始，0-11分别代表1-12月)
     * @param day      两个DatePicker控件初始显示的日
     * @param title    标题的字符串资源ID
     */
    public DoubleDatePickerDialog(Context context, OnDateSetListener callBack, int year, int month, int day, int title) {
        // Delegates with theme 0 and, through the next constructor, with the day spinners shown.
        this(context, 0, callBack, year, month, day, title);
    }

    /**
     * 通过反射隐藏DatePicker中的日选择器
     */
    private void hidDay(DatePicker mDatePicker) {
        // getDeclaredFields sees only fields declared on the picker's runtime class itself, so the
        // loop finds mDaySpinner only if that class declares it; the system-id lookup below hides
        // the day view a second way.
        for (Field field : mDatePicker.getClass().getDeclaredFields()) {
            if ("mDaySpinner".equals(field.getName())) {
                field.setAccessible(true);
                Object daySpinner = new Object();
                try {
                    daySpinner = field.get(mDatePicker);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                ((View) daySpinner).setVisibility(View.GONE);
            }
        }
        // getIdentifier returns 0 when the platform has no such id, and findViewById may return
        // null, so both are checked before hiding.
        int daySpinnerId = Resources.getSystem().getIdentifier("day", "id", "android");
        if (daySpinnerId != 0) {
            View daySpinner = mDatePicker.findViewById(daySpinnerId);
            if (daySpinner != null) {
                daySpinner.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 通过反射隐藏DatePicker中的月选择器
     */
    private void hidMonth(DatePicker mDatePicker) {
        // Same reflection approach as hidDay, applied to the month spinner field, with no lookup
        // by system id afterwards.
        for (Field field : mDatePicker.getClass().getDeclaredFields()) {
            if ("mMonthSpinner".equals(field.getName())) {
                field.setAccessible(true);
                Object monthSpinner = new Object();
                try {
                    monthSpinner = field.get(mDatePicker);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                ((View) monthSpinner).setVisibility(View.GONE);
            }
        }
    }

    /**
     * 通过系统资源ID隐藏DatePicker中的日和月选择器
     */
    private void hideDay(DatePicker mDatePicker) {
        // Hides the day view, then the month view, through the platform ids. Any exception is
        // caught and printed, so a failure leaves the picker as it is at that point and never
        // breaks dialog creation.
        try {
            int daySpinnerId = Resources.getSystem().getIdentifier("day", "id", "android");
            if (daySpinnerId != 0) {
                View daySpinner = mDatePicker.findViewById(daySpinnerId);
                if (daySpinner != null) {
                    daySpinner.setVisibility(View.GONE);
                }
            }
            int monthSpinnerId = Resources.getSystem().getIdentifier("month", "id", "android");
            if (monthSpinnerId != 0) {
                View monthSpinner = mDatePicker.findViewById(monthSpinnerId);
                if (monthSpinner != null) {
                    monthSpinner.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * @param context  上下文
     * @param theme    未使用，对话框始终以默认主题创建
     * @param callBack 选中日期的事件回调
     * @param year     两个DatePicker控件初始显示的年份
     * @param month    两个DatePicker控件初始显示的月(注意月份是从0开始，0-11分别代表1-12月)
     * @param day      两个DatePicker控件初始显示的日
     * @param title    标题的字符串资源ID
     */
    public DoubleDatePickerDialog(Context context, int theme, OnDateSetListener callBack, int year, int month, int day, int title) {
        // Passes flag_o as true, so dialogs built through this constructor and the first one
        // always show the day spinners.
        this(context, 0, callBack, year, month, day, true, title);
    }

    /**
     * flag_o为false时隐藏两个DatePicker的日选择器
     */
    public DoubleDatePickerDialog(Context context, int theme, OnDateSetListener callBack, int year, int month, int day, boolean flag_o, int title) {
        super(context, theme);

        mCallBack = callBack;
        // getContext returns the dialog's themed context, so the inflater builds the layout with
        // the dialog theme; the button and title strings still come from the caller's context.
        Context themeContext = getContext();
        // Both buttons route to onClick below, which acts only on the positive one; AlertDialog
        // dismisses after either button's listener runs.
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.text_ok), this);
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.zh_cannal), this);
        setIcon(0);

        LayoutInflater inflater =
                (LayoutInflater) themeContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.date_picker_dialog, null);
        setView(view);

        mDatePicker_start = (DatePicker) view.findViewById(R.id.datePickerStart);
        mDatePicker_end = (DatePicker) view.findViewById(R.id.datePickerEnd);
        // Both pickers start on the same date and report their changes to onDateChanged.
        mDatePicker_start.init(year, month, day, this);
        mDatePicker_end.init(year, month, day, this);
        // The title is set on a TextView inside the layout rather than through setTitle; title
        // must be a valid string resource id or getString throws.
        TextView tittle = (TextView) view.findViewById(R.id.tittle);
        tittle.setText(context.getString(title));

        // When flag_o is false, only the day spinners are hidden, leaving the year and month
        // spinners.
        if(!flag_o){
            hidDay(mDatePicker_start);
            hidDay(mDatePicker_end);
        }
    }

    /**
     * 开始日期比结束日期早一年，结束日期最大为当前时间；flag_o为false时隐藏日和月选择器
     */
    public DoubleDatePickerDialog(Context context, int theme, OnDateSetListener callBack, int year, int month, int day, boolean flag_o,boolean flag_n, int title) {
        super(context, theme);

        mCallBack = callBack;
        Context themeContext = getContext();
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.text_ok), this);
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.zh_cannal), this);
        setIcon(0);

        LayoutInflater inflater =
                (LayoutInflater) themeContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Uses the date_picker_dialog_h layout, which must hold the same three ids as
        // date_picker_dialog.
        View view = inflater.inflate(R.layout.date_picker_dialog_h, null);
        setView(view);

        mDatePicker_start = (DatePicker) view.findViewById(R.id.datePickerStart);
        mDatePicker_end = (DatePicker) view.findViewById(R.id.datePickerEnd);
        // The start picker begins exactly one year before the given date: a given year Y puts the
        // start at Y - 1 with the same month and day.
        mDatePicker_start.init(year - 1, month, day, this);
        mDatePicker_end.init(year, month, day, this);
        // Only the end picker gets a maximum, which is the time at construction; the start picker
        // is held back only by the check in onDateChanged.
        mDatePicker_end.setMaxDate(System.currentTimeMillis());
        TextView tittle = (TextView) view.findViewById(R.id.tittle);
        tittle.setText(context.getString(title));

        // Here a false flag_o hides both day and month through hideDay, so only the year can be
        // picked.
        if(!flag_o){
            hideDay(mDatePicker_start);
            hideDay(mDatePicker_end);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only BUTTON_POSITIVE leads to a callback; other buttons fall through and do nothing
        // here.
        switch (which) {
            case BUTTON_POSITIVE:
                tryNotifyDateSet();
                break;
        }
    }

    public DatePicker getDatePickerStart() {
        return mDatePicker_start;
    }

    public DatePicker getDatePickerEnd() {
        return mDatePicker_end;
    }

    /**
     * 更新DatePickerStart对话框控件的日期
     *
     * @param year       年份
     * @param month      月份，起始月份0~11,且0是一月，11是12月
     * @param dayOfMonth 天
     */
    public void updateStartDate(int year, int month, int dayOfMonth) {
        // updateDate reports a real change to onDateChanged, so the future-date check there also
        // applies to dates set from code.
        mDatePicker_start.updateDate(year, month, dayOfMonth);
    }

    /**
     * 更新DatePickerEnd对话框控件的日期
     *
     * @param year       年份
     * @param month      月份，起始月份0~11,且0是一月，11是12月
     * @param dayOfMonth 天
     */
    public void updateEndDate(int year, int month, int dayOfMonth) {
        mDatePicker_end.updateDate(year, month, dayOfMonth);
    }

    private void tryNotifyDateSet() {
        if (mCallBack != null) {
            // Clearing focus first commits a value still being typed into a spinner's text field
            // before the getters read it.
            mDatePicker_start.clearFocus();
            mDatePicker_end.clearFocus();
            // Months are passed 0-based, with 0 for January, exactly as the pickers return them.
            mCallBack.onDateSet(mDatePicker_start, mDatePicker_start.getYear(), mDatePicker_start.getMonth(),
                    mDatePicker_start.getDayOfMonth(),mDatePicker_end, mDatePicker_end.getYear(),
                    mDatePicker_end.getMonth(), mDatePicker_end.getDayOfMonth());
        }
    }



    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        // Re-initialising the picker that fired, with the values it reported, keeps this dialog
        // registered as its listener.
        if(view.getId() == R.id.datePickerStart){
            mDatePicker_start.init(year, month, day, this);
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Builds text such as Y-1-5 from month 0 and day 5. The +1 turns the 0-based month
            // into the 1-based month the pattern expects, and the parser accepts single-digit
            // fields. The parsed date is midnight of that day, so picking today is not after now,
            // and only a later day triggers the reset.
            Date date = sdf.parse(year + "-" + (month + 1) + "-" + day);
            Date now = new Date();
            if (date.after(now)) {
                Calendar ca = Calendar.getInstance();
                ca.setTime(now);
                // Whichever picker changed, the start picker is the one reset to today.
                mDatePicker_start.init(ca.get(Calendar.YEAR), ca.get(Calendar.MONTH), ca.get(Calendar.DATE), this);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The end picker is re-initialised after the check, so a future end date moves the start
        // picker to today while the end picker keeps the date it reported.
        if(view.getId() == R.id.datePickerEnd){
            mDatePicker_end.init(year, month, day, this);
        }
    }

    @Override
    public Bundle onSaveInstanceState() {
        // The Bundle from super receives the six date parts under the keys above.
        Bundle state = super.onSaveInstanceState();
        state.putInt(START_YEAR, mDatePicker_start.getYear());
        state.putInt(START_MONTH, mDatePicker_start.getMonth());
        state.putInt(START_DAY, mDatePicker_start.getDayOfMonth());
        state.putInt(END_YEAR, mDatePicker_end.getYear());
        state.putInt(END_MONTH, mDatePicker_end.getMonth());
        state.putInt(END_DAY, mDatePicker_end.getDayOfMonth());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // init sets each date without calling onDateChanged, so the future-date reset does not run
        // on restore; the start picker is restored first, then the end picker.
        final int startYear = savedInstanceState.getInt(START_YEAR);
        final int startMonth = savedInstanceState.getInt(START_MONTH);
        final int startDay = savedInstanceState.getInt(START_DAY);
        mDatePicker_start.init(startYear, startMonth, startDay, this);

        final int endYear = savedInstanceState.getInt(END_YEAR);
        final int endMonth = savedInstanceState.getInt(END_MONTH);
        final int endDay = savedInstanceState.getInt(END_DAY);
        mDatePicker_end.init(endYear, endMonth, endDay, this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
