package com.dalrorix.android.view.timepicker;

import com.dalrorix.android.view.slideselectorview.SlideSelectorView;

import java.util.Arrays;
import java.util.List;

/**
 * 设置当前日期和具体日期选择控件的时间范围
 */

public class TimePickerManager {

    /**
     * Range of the tens-digit wheel, 0 to 9 by default.
     */
    private int startYear = 0;
    private int endYear = 9;
    /**
     * 十位数
     */
    private SlideSelectorView mYearSelectorView;

    /**
     * 个位数
     */
    private SlideSelectorView mMonthSelectorView;

    /**
     * 单位数：年，月，日，时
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


    public TimePickerManager() {
    }

    public TimePickerManager(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
    }

    /**
     * 初始化年龄选择控件滚轮
     *
     * @param yearSelectorView  十位数
     * @param monthSelectorView 个位数
     * @param daySelectorView   单位数
     * @param defaultYear       未使用
     * @param defaultMonth      未使用
     * @param defaultDay        未使用
     * @param decadeNum         十位数默认位置
     * @param unitsNum          个位数默认位置
     * @param unitNum           单位默认位置
     */
    public void initDateTimePicker(SlideSelectorView yearSelectorView, SlideSelectorView monthSelectorView, SlideSelectorView daySelectorView, int defaultYear, int defaultMonth, int defaultDay, int decadeNum, int unitsNum, int unitNum) {
        // Returns without changing anything if any of the three age wheels is null.
        if (yearSelectorView == null || monthSelectorView == null || daySelectorView == null) {
            return;
        }
        final String months_big[] = {"1", "3", "5", "7", "8", "10", "12"};
        final String months_little[] = {"4", "6", "9", "11"};

        final List<String> list_big = Arrays.asList(months_big);
        final List<String> list_little = Arrays.asList(months_little);

        // 初始化十位滚轮
        mYearSelectorView = yearSelectorView;
        mYearSelectorView.setAdapter(new NumericSlideAdapter(startYear, endYear));
        // decadeNum is an index, not a value; it equals the digit only while startYear is 0.
        mYearSelectorView.setCurrentItem(decadeNum);

        // 初始化个位滚轮
        mMonthSelectorView = monthSelectorView;
        // The units wheel is fixed at 0 to 9, whatever startYear and endYear are.
        mMonthSelectorView.setAdapter(new NumericSlideAdapter(0, 9));
        mMonthSelectorView.setCurrentItem(unitsNum);

        //单位
        mDaySelectorView = daySelectorView;
        mDaySelectorView.setAdapter(new AgeUnitSlideAdapter(0, 1));
        // unitNum is the index in the unit adapter.
        mDaySelectorView.setCurrentItem(unitNum);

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
        // Each time wheel is skipped on its own when null.
        if (mHourSelectorView != null) {
            mHourSelectorView.setAdapter(new NumericSlideAdapter(0, 23));
            // The hour and minute ranges start at 0, so the value given is also its index.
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
     * 初始化年龄-时分的滚动选择控件
     *
     * @param yearSelectorView   十位数
     * @param monthSelectorView  个位数
     * @param daySelectorView    单位数
     * @param hourSelectorView   hour picker
     * @param minuteSelectorView Minute picker
     * @param defaultYear        未使用
     * @param defaultMonth       未使用
     * @param defaultDay         未使用
     * @param defaultHour        初始化的时间
     * @param defaultMinute      初始化的分钟
     */
    public void initDateTimePicker(SlideSelectorView yearSelectorView, SlideSelectorView monthSelectorView, SlideSelectorView daySelectorView, SlideSelectorView hourSelectorView, SlideSelectorView minuteSelectorView, int defaultYear, int defaultMonth, int defaultDay, int defaultHour, int defaultMinute) {
        // Passing 0, 0, 0 puts the tens, units and unit wheels at their first items.
        initDateTimePicker(yearSelectorView, monthSelectorView, daySelectorView, defaultYear, defaultMonth, defaultDay, 0, 0, 0);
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
        // This only affects the tens wheel built by a later init call; a wheel already set up
        // keeps its adapter.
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
        this.endYear = endYear;
    }

    public String getYear() {
        return getData(mYearSelectorView);
    }

    public String getMonth() {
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
     * Returns null if that wheel was never initialized or was passed as null.
     */
    private String getData(SlideSelectorView slideSelectorView) {
        return slideSelectorView == null ? null : slideSelectorView.getCurrentItemData();
    }

}
