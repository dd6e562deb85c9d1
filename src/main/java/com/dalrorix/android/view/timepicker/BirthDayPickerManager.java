/*
 * Sets up SlideSelectorView wheels for year, month, day, hour and minute, giving each a
 * NumericSlideAdapter range and a starting index. It keeps references to the wheels so the getters
 * can read each one's current data. The date setup sizes the day range from the default month and
 * year. It then registers listeners on the year and month wheels that rebuild the day adapter with
 * 28, 29, 30 or 31 as its upper bound from their change callbacks. These listeners read startYear
 * each time they run.
 */
package com.dalrorix.android.view.timepicker;

import com.dalrorix.android.view.slideselectorview.OnSlideChangedListener;
import com.dalrorix.android.view.slideselectorview.SlideSelectorView;

import java.util.Arrays;
import java.util.List;

/**
 * 设置当前日期和具体日期选择控件的时间范围
 */

public class BirthDayPickerManager {

    /**
     * Index 0 of the year wheel stands for startYear, so every year index conversion adds or
     * subtracts startYear.
     */
    private int startYear = 1900;
    private int endYear = 2100;


    /**
     * Year picker
     */
    private SlideSelectorView mYearSelectorView;

    /**
     * Month picker
     */
    private SlideSelectorView mMonthSelectorView;

    /**
     * Day picker
     */
    private SlideSelectorView mDaySelectorView;

    /**
     * Hour picker
     */
    private SlideSelectorView mHourSelectorView;

    /**
     * Minute picker
     */
    private SlideSelectorView mMinutSelectorView;


    public BirthDayPickerManager() {
    }

    /**
     * The bounds are only stored here; they reach a wheel when initDateTimePicker next builds the
     * year adapter.
     */
    public BirthDayPickerManager(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
    }

    /**
     * 初始化年月日的滚动选择控件
     *
     * @param yearSelectorView  year picker
     * @param monthSelectorView month picker
     * @param daySelectorView   day picker
     * @param defaultYear       默认年份
     * @param defaultMonth      默认月份从0开始（例如：当前月为8月，defaultMonth=8-1=7）
     * @param defaultDay        默认天
     */
    public void initDateTimePicker(SlideSelectorView yearSelectorView, SlideSelectorView monthSelectorView, SlideSelectorView daySelectorView, int defaultYear, int defaultMonth, int defaultDay) {
        // If any date wheel is missing, the whole date setup stops: the fields keep their old
        // values and no listener is registered.
        if (yearSelectorView == null || monthSelectorView == null || daySelectorView == null) {
            return;
        }
        // These are 1-based month numbers as strings, split into 31-day months and 30-day months.
        // Any month that matches neither list is treated as February.
        final String months_big[] = {"1", "3", "5", "7", "8", "10", "12"};
        final String months_little[] = {"4", "6", "9", "11"};

        final List<String> list_big = Arrays.asList(months_big);
        final List<String> list_little = Arrays.asList(months_little);

        // 初始化年滚轮
        mYearSelectorView = yearSelectorView;
        mYearSelectorView.setAdapter(new NumericSlideAdapter(startYear, endYear));
        // The wheel is positioned by index: with startYear 1900 and defaultYear 1990, the index is
        // 90.
        mYearSelectorView.setCurrentItem(defaultYear - startYear);

        // 初始化月滚轮
        mMonthSelectorView = monthSelectorView;
        mMonthSelectorView.setAdapter(new NumericSlideAdapter(1, 12));
        // defaultMonth is already 0-based, so it is used directly as the index; August passes 7.
        mMonthSelectorView.setCurrentItem(defaultMonth);

        // 初始化天滚轮
        mDaySelectorView = daySelectorView;
        // Adding 1 turns the 0-based month back into the 1-based strings in the lists, so 7
        // becomes "8", a 31-day month.
        if (list_big.contains(String.valueOf(defaultMonth + 1))) {
            mDaySelectorView.setAdapter(new NumericSlideAdapter(1, 31));
        } else if (list_little.contains(String.valueOf(defaultMonth + 1))) {
            mDaySelectorView.setAdapter(new NumericSlideAdapter(1, 30));
        } else {
            // This is the Gregorian leap-year rule: 2024 and 2000 give 29 days, while 1900 and
            // 2023 give 28.
            if (((defaultYear % 4 == 0) && (defaultYear % 100 != 0)) || (defaultYear % 400) == 0) {
                mDaySelectorView.setAdapter(new NumericSlideAdapter(1, 29));
            } else {
                mDaySelectorView.setAdapter(new NumericSlideAdapter(1, 28));
            }
        }
        // defaultDay is 1-based, so day 15 is index 14 into the day adapter just chosen.
        mDaySelectorView.setCurrentItem(defaultDay - 1);

        // 年滚轮监听
        OnSlideChangedListener wheelListener_year = new OnSlideChangedListener() {
            @Override
            public void onChanged(SlideSelectorView wheel, int oldValue, int newValue) {
                // newValue is the new year index, so startYear is added back to get the calendar
                // year. The month branch is picked by matching the month wheel's current item text
                // against the lists, not by its index.
                int year_num = newValue + startYear;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(mMonthSelectorView.getCurrentItemData())) {
                    mDaySelectorView.setAdapter(new NumericSlideAdapter(1, 31));
                } else if (list_little.contains(mMonthSelectorView.getCurrentItemData())) {
                    mDaySelectorView.setAdapter(new NumericSlideAdapter(1, 30));
                } else {
                    // year_num only decides between 28 and 29, and only when the month text is in
                    // neither list.
                    if (((year_num % 4 == 0) && (year_num % 100 != 0)) || (year_num % 400) == 0)
                        mDaySelectorView.setAdapter(new NumericSlideAdapter(1, 29));
                    else
                        mDaySelectorView.setAdapter(new NumericSlideAdapter(1, 28));
                }
            }
        };

        // 月滚轮监听
        OnSlideChangedListener wheelListener_month = new OnSlideChangedListener() {
            @Override
            public void onChanged(SlideSelectorView wheel, int oldValue, int newValue) {
                // newValue is the 0-based month index, and adding 1 matches the 1-based strings in
                // the lists; for example, index 1 gives 2, which is February.
                int month_num = newValue + 1;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big
                        .contains(String.valueOf(month_num))) {
                    mDaySelectorView.setAdapter(new NumericSlideAdapter(1, 31));
                } else if (list_little
                        .contains(String.valueOf(month_num))) {
                    mDaySelectorView.setAdapter(new NumericSlideAdapter(1, 30));
                } else {
                    // Here the year comes from the year wheel's current index plus startYear; for
                    // example, index 100 with startYear 1900 is 2000, a leap year.
                    if ((((mYearSelectorView.getCurrentItemIndex() + startYear) % 4 == 0) && ((mYearSelectorView.getCurrentItemIndex() + startYear) % 100 != 0))
                            || ((mYearSelectorView.getCurrentItemIndex() + startYear) % 400 == 0))
                        mDaySelectorView.setAdapter(new NumericSlideAdapter(1, 29));
                    else
                        mDaySelectorView.setAdapter(new NumericSlideAdapter(1, 28));
                }
            }
        };

        // The listeners are registered after the starting indexes are set, so the setCurrentItem
        // calls above cannot reach them.
        mYearSelectorView.addChangingListener(wheelListener_year);
        mMonthSelectorView.addChangingListener(wheelListener_month);

    }

    /**
     * 初始化时分的滚动选择控件
     *
     * @param hourSelectorView   hour picker
     * @param minuteSelectorView Minute picker
     * @param defaultHour        初始化的时间
     * @param defaultMinute      初始化的分钟
     */
    public void initDataTimePicker(SlideSelectorView hourSelectorView, SlideSelectorView minuteSelectorView, int defaultHour, int defaultMinute) {
        // 初始化小时滚轮
        mHourSelectorView = hourSelectorView;
        // Each time wheel is optional, but its field is still overwritten, so a null argument
        // makes the matching getter return null.
        if (mHourSelectorView != null) {
            mHourSelectorView.setAdapter(new NumericSlideAdapter(0, 23));
            // Hour and minute ranges start at 0, so each default value is also its index: 14:30
            // selects index 14 and index 30.
            mHourSelectorView.setCurrentItem(defaultHour);
        }
        // 初始化分钟滚轮
        mMinutSelectorView = minuteSelectorView;
        if (mMinutSelectorView != null) {
            mMinutSelectorView.setAdapter(new NumericSlideAdapter(0, 59));
            mMinutSelectorView.setCurrentItem(defaultMinute);
        }
    }


    /**
     * 初始化年月日-时分的滚动选择控件
     *
     * @param yearSelectorView   year picker
     * @param monthSelectorView  month picker
     * @param daySelectorView    day picker
     * @param hourSelectorView   hour picker
     * @param minuteSelectorView Minute picker
     * @param defaultYear        默认年份
     * @param defaultMonth       默认月份从0开始（例如：当前月为8月，defaultMonth=8-1=7）
     * @param defaultDay         默认天
     * @param defaultHour        初始化的时间
     * @param defaultMinute      初始化的分钟
     */
    public void initDateTimePicker(SlideSelectorView yearSelectorView, SlideSelectorView monthSelectorView, SlideSelectorView daySelectorView, SlideSelectorView hourSelectorView, SlideSelectorView minuteSelectorView, int defaultYear, int defaultMonth, int defaultDay, int defaultHour, int defaultMinute) {
        // The date wheels are set up first, then the time wheels. Each part skips only its own
        // missing wheels, so the time wheels are still set up if the date setup returned early.
        initDateTimePicker(yearSelectorView, monthSelectorView, daySelectorView, defaultYear, defaultMonth, defaultDay);
        initDataTimePicker(hourSelectorView, minuteSelectorView, defaultHour, defaultMinute);
    }

    public int getStartYear() {
        return startYear;
    }

    /**
     * 设置时间范围
     *
     * @param startYear start
     */
    public void setStartYear(int startYear) {
        // This only affects year adapters built by later init calls. However, the year and month
        // listeners already registered read this field on each change, so they would convert
        // indexes using the new value.
        this.startYear = startYear;
    }

    public int getEndYear() {
        return endYear;
    }

    /**
     * 设置时间范围
     *
     * @param endYear end
     */
    public void setEndYear(int endYear) {
        // Unlike startYear, endYear is not read by the listeners, so this affects only the next
        // initDateTimePicker call.
        this.endYear = endYear;
    }

    public String getYear() {
        // Returns the year wheel's current item text, not its index, or null before the date
        // wheels are set up.
        return getData(mYearSelectorView);
    }

    public String getMonth() {
        // This is the month wheel's item text, not the 0-based index that initDateTimePicker takes
        // as defaultMonth.
        return getData(mMonthSelectorView);
    }

    public String getDay() {
        return getData(mDaySelectorView);
    }

    public String getHour() {
        return getData(mHourSelectorView);
    }

    public String getMinut() {
        return getData(mMinutSelectorView);
    }

    /**
     * A wheel that was never assigned, or was passed in as null, yields null here instead of a
     * method call on null.
     */
    private String getData(SlideSelectorView slideSelectorView) {
        return slideSelectorView == null ? null : slideSelectorView.getCurrentItemData();
    }

}
