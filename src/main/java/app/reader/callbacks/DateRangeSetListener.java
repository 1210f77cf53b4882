/*
 * Handles the two-date picker on the advanced search screen. A valid range fills the start, end
 * and duration fields with years and stores both years on the activity's search condition object.
 */
package app.reader.callbacks;

import android.widget.DatePicker;

import com.dramelor.sdk.activity.ZhAdvancedSearchActivity;
import com.dramelor.sdk.view.DoubleDatePickerDialog;

import common.util.ToastUtil;

// 辅助类：日期范围设置监听
public class DateRangeSetListener implements DoubleDatePickerDialog.OnDateSetListener {
    public final ZhAdvancedSearchActivity activity;

    public DateRangeSetListener(ZhAdvancedSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear,
                          int startDayOfMonth, DatePicker endDatePicker, int endYear, int endMonthOfYear, int endDayOfMonth) {
        // Only the years are compared; months and days are ignored. For example, start 2010 and
        // end 2015 show 2010, 2015 and a duration of 5, while equal years give a duration of 0.
        if (endYear < startYear) {
            ToastUtil.show(activity.mContext, "结束时间不能小于或等于开始时间！");
        } else {
            activity.start_time.setText(startYear + "");
            activity.endtime.setText(endYear + "");
            ZhAdvancedSearchActivity.getWhere(activity).setStartAndEndYear(startYear + "", endYear + "");
            activity.durtime.setText((endYear - startYear) + "");
        }
    }
}
