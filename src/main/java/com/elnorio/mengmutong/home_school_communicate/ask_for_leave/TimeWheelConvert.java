/*
 * Binds a dialog where the user picks a date and time on five wheels, and reports the choice as
 * zero-padded strings. convertView resets the selected fields to the current date and time, fills
 * the day list for that month, and attaches each wheel to one of the caller's lists. Each wheel
 * listener writes its own field, and a year or month change rebuilds the day wheel through
 * refreshDayWheel and fillDayNumbers. The confirm button checks the picked time against limitTime,
 * then notifies the listener and dismisses.
 */
package com.elnorio.mengmutong.home_school_communicate.ask_for_leave;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.adapter.ArrayWheelAdapter;
import com.elnorio.mengmutong.util.DateUtils;
import com.elnorio.mengmutong.util.UiHelper;
import com.elnorio.mengmutong.widgets.basedialog.BaseDialog;
import com.elnorio.mengmutong.widgets.basedialog.CommonDialog;

import java.util.List;

public class TimeWheelConvert implements CommonDialog.ViewConvertListener {

    private TimeSelectListener listener;
    /**
     * These defaults never reach the screen, because convertView replaces all five parts with the
     * current date and time before any wheel is set.
     */
    private String year = "2019";
    private String month = "01";
    private String day = "01";
    private String hour = "00";
    private String minute = "00";
    private List<String> years;
    private List<String> months;
    /**
     * The caller fills this list, but fillDayNumbers clears and refills it in place, so it must be
     * mutable and the caller will see its contents change.
     */
    private List<String> days;

    private List<String> hours;
    private List<String> minutes;

    private Context context;

    /**
     * When true, limitTime is the end that the picked time must come before. When false, limitTime
     * is the start that it must come after. A null limitTime skips the check.
     */
    private boolean isStart;
    private String limitTime;


    public TimeWheelConvert(Context context, TimeSelectListener timeSelectListener, boolean isStart, String limitTime,List<String> years, List<String> months, List<String> days,  List<String> hours, List<String> minutes) {
        this.context = context;
        this.years = years;
        this.months = months;
        this.days = days;
        this.hours = hours;
        this.minutes = minutes;
        this.listener = timeSelectListener;
        this.isStart = isStart;
        this.limitTime = limitTime;
    }

    @Override
    public void convertView(BaseDialog.ViewHolder holder, final BaseDialog dialog) {
        TextView schooltv1 = holder.getView(R.id.tv_confirm);
        schooltv1.setText("确定");
        schooltv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This compares strings, which orders times correctly only if limitTime uses the
                // same zero-padded yyyy-MM-dd HH:mm form. For example, "2019-03-05 08:00" sorts
                // before "2019-03-05 09:30".
                String timeStr = year + "-" + month + "-" + day + " " + hour + ":" + minute;
                if (limitTime != null) {
                    if (isStart) {
                        // A start equal to or after the limit is rejected, and the dialog stays
                        // open because the return skips dismiss.
                        if (timeStr.compareTo(limitTime) >= 0) {
                            UiHelper.showToastOnce(context, "结束时间必须大于开始时间！");
                            return;
                        }
                    } else {
                        // An end equal to or before the limit is rejected in the same way.
                        if (timeStr.compareTo(limitTime) <= 0) {
                            UiHelper.showToastOnce(context, "结束时间必须大于开始时间！");
                            return;
                        }
                    }
                }

                if(listener != null) {
                    listener.onTimeSelected(year, month, day, hour, minute);
                }

                dialog.dismiss();
            }
        });

        TextView schooltv2 = holder.getView(R.id.tv_cancel);
        schooltv2.setText("取消");
        schooltv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView titletv = holder.getView(R.id.tv_title);
        if (isStart) {
            titletv.setText("选择开始时间");
        } else {
            titletv.setText("选择结束时间");
        }

        final WheelView yearWheelView = holder.getView(R.id.wheelview_year);
        final WheelView monthWheelView = holder.getView(R.id.wheelview_month);
        final WheelView dayWheelView = holder.getView(R.id.wheelview_day);

        yearWheelView.setCyclic(false);

        // These fields are reset on every bind, so the dialog opens at the current time rather
        // than at an earlier choice.
        year = DateUtils.getYear();
        month = DateUtils.getMonth();
        day = DateUtils.getDay();
        hour = DateUtils.getHour();
        minute = DateUtils.getMinute();

        Log.d("TimeWheelViewConvert", "curDayStr:" + day);
        // The day list for the current month has to be built before the day wheel's adapter is
        // created from it.
        fillDayNumbers(Integer.parseInt(year), Integer.parseInt(month));
        yearWheelView.setAdapter(new ArrayWheelAdapter<>(years));
        // indexOf finds an entry only when the list holds exactly this string, so the list entries
        // must match the formatting that DateUtils returns.
        yearWheelView.setCurrentItem(years.indexOf(year));
        yearWheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                year = years.get(index);
                // Passing the field month makes the day count follow the latest month choice.
                refreshDayWheel(dayWheelView, year, month);
            }
        });

        monthWheelView.setAdapter(new ArrayWheelAdapter<>(months));
        monthWheelView.setCurrentItem(months.indexOf(month));
        monthWheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                month = months.get(index);
                refreshDayWheel(dayWheelView, year, month);
            }
        });

        dayWheelView.setAdapter(new ArrayWheelAdapter<>(days));
        dayWheelView.setCurrentItem(days.indexOf(day));
        dayWheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                day = days.get(index);
            }
        });


        WheelView hoursWheelView = holder.getView(R.id.wheelview_hours);

        hoursWheelView.setAdapter(new ArrayWheelAdapter<>(hours));
        hoursWheelView.setCurrentItem(hours.indexOf(hour));
        hoursWheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                hour = hours.get(index);
            }
        });

        WheelView minuteWheelView = holder.getView(R.id.wheelview_minute);

        minuteWheelView.setAdapter(new ArrayWheelAdapter<>(minutes));
        minuteWheelView.setCurrentItem(minutes.indexOf(minute));
        minuteWheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                minute = minutes.get(index);
            }
        });
    }

    /**
     * Rebuilds the day wheel after a year or month change and clamps the chosen day. For example,
     * with day "31", switching to a month whose count is 30 leaves "01" to "30", so day becomes
     * "30".
     */
    private void refreshDayWheel(WheelView dayWheel, String year, String month) {
        int curYear = Integer.parseInt(year);
        int curMonth = Integer.parseInt(month);
        Log.d("TimeWheelViewConvert", "int, curYear:" + curYear + " curMonth:" + curMonth);

        fillDayNumbers(curYear, curMonth);
        Log.d("TimeWheelViewConvert", "dayNum:" + days.size());
        // A new adapter is set because the length of the list has changed.
        dayWheel.setAdapter(new ArrayWheelAdapter<String>(days));
        if (!days.contains(day)) day = days.get(days.size() - 1);
        dayWheel.setCurrentItem(days.indexOf(day));
    }

    /**
     * Writes days 1 to the count as two-digit strings: 7 becomes "07" and 12 stays "12". This
     * matches the padded format that indexOf and the confirm check rely on.
     */
    private void fillDayNumbers(int year, int month) {
        days.clear();
        int maxDayNum = DateUtils.getDaysInMonth(year, month);
        for (int i = 1; i <= maxDayNum; i++) {
            if (i < 10) {
                days.add("0" + i);
            }  else {
                days.add("" + i);
            }
        }
    }


    /**
     * This is called only after the limit check passes, just before the dialog is dismissed.
     */
    public interface TimeSelectListener {
        void onTimeSelected(String year, String month, String day, String hour, String minute);
    }
}
